package api;

/**
 * Stand-in for the Google API client that a BaseApi hands to its calls; the Play services app that
 * it would connect to is not on this machine.
 */
public final class ApiClient {
    ApiClient() {
    }
}

package internal;

import api.Api;

/**
 * Stand-in for the fitness library's API key; the fitness service runs in the Play services app,
 * which is not on this machine.
 */
public final class FitnessApis {
    public static final Api<Api.Options.HasAccount> API = new Api<>();

    private FitnessApis() {
    }
}

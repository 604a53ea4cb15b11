package m5;

/**
 * Stand-in for an obfuscated library type that ApiClient.requestQueue is declared with; nothing calls
 * a member of it, so it is empty.
 */
public class b_2 {
}

/*
 * Re-exports the website title and network SSID string resource ids as constants for callers.
 */
package app.statechanger.main;

/**
 * Strings of the Wi-Fi screens, under the names that the library code uses.
 */
public final class Strings {

    public static final int websiteTitle = R.string.website_title;
    public static final int networkSsid = R.string.network_ssid;

    private Strings() {
    }
}

package api;

import android.app.Activity;

/**
 * Stand-in for the Google API client's per-API base class: hands its calls one client.
 */
public class BaseApi<O extends Api.Options> {
    private final ApiClient client;

    public BaseApi(Activity activity, Api<O> api, O options, Settings settings) {
        this.client = new ApiClient();
    }

    public ApiClient asApiClient() {
        return client;
    }

    public static final class Settings {
        public static final Settings DEFAULT = new Settings();

        private Settings() {
        }
    }
}

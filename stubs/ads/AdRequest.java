package ads;

/**
 * Stand-in for the Google Mobile Ads ad request (an ad service, not rebuilt): a plain value that
 * AdView is asked to load.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

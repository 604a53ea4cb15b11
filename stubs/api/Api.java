package api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for the Google API client's Api (the Play services app that runs its services is not on
 * this machine): the key of one API, typed by its options.
 */
public final class Api<O extends Api.Options> {
    public interface Options {
        interface HasAccount extends Options {
            GoogleSignInAccount getAccount();
        }
    }
}

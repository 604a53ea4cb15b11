/*
 * Binder interface with the single callback that receives a resolved-account result.
 */
package app.signin;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    void onResolveAccountResponse(ResolveAccountResult resolveAccountResult);
}

/*
 * Callback subclass whose account-resolution handler discards the result.
 */
package app.signin;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
    @Override
    public void onResolveAccountResponse(ResolveAccountResult resolveAccountResult) {
    }
}

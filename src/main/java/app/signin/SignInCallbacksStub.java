/*
 * Binder stub for the sign-in callbacks interface. Incoming transactions reach zaa with their
 * code, and their arguments are read from the data parcel. Only the account-resolution result is
 * passed on to the subclass, through onResolveAccountResponse.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        // This descriptor string must match the one the calling side uses for the interface.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only transaction 8 is forwarded; the arguments of the other known transactions are read and ignored.
    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3:
                ConnectionResult connectionResult = zac.zaa(data, ConnectionResult.CREATOR);
                SignInResponse signInResponse = zac.zaa(data, SignInResponse.CREATOR);
                break;
            case 7:
                Status accountStatus = zac.zaa(data, Status.CREATOR);
                GoogleSignInAccount account = zac.zaa(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onResolveAccountResponse(zac.zaa(data, ResolveAccountResult.CREATOR));
                break;
            case 9:
                AvailableScopesResponse scopesResponse = zac.zaa(data, AvailableScopesResponse.CREATOR);
                break;
            case 4:
            case 6:
                Status status = zac.zaa(data, Status.CREATOR);
                break;
            // Unknown codes return false and leave the reply untouched; handled codes write the
            // no-exception marker and return true.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}

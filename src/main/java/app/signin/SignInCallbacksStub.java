package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends a4.b_2 implements SignInCallbacks {
    public SignInCallbacksStub() {
        // This descriptor must match the one the remote caller writes for the interface.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only transaction 8 is forwarded; the arguments of the other known transactions are read and ignored.
    @Override
    protected final boolean B2(int code, Parcel data, Parcel reply, int flags) {
        // Each case must read its arguments in the order the caller wrote them.
        switch (code) {
            case 3:
                ConnectionResult connectionResult = a4.c_2.a(data, ConnectionResult.CREATOR);
                SignInResponse signInResponse = a4.c_2.a(data, SignInResponse.CREATOR);
                break;
            case 7:
                Status accountStatus = a4.c_2.a(data, Status.CREATOR);
                GoogleSignInAccount account = a4.c_2.a(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onResolveAccountResponse(a4.c_2.a(data, ResolveAccountResult.CREATOR));
                break;
            case 9:
                AvailableScopesResponse scopesResponse = a4.c_2.a(data, AvailableScopesResponse.CREATOR);
                break;
            case 4:
            case 6:
                Status status = a4.c_2.a(data, Status.CREATOR);
                break;
            default:
                // Unknown codes return false and write no reply.
                return false;
        }
        // Every handled code acknowledges with an empty reply, including those whose values are
        // dropped.
        reply.writeNoException();
        return true;
    }
}

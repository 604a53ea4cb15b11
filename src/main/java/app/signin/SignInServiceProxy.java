/*
 * Client proxy for the sign-in service interface. signIn writes the request and then the callbacks
 * into the parcel returned by zaa() and passes it to zac with code 12.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

public final class SignInServiceProxy extends zaa {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(SignInAccountRequest request, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = zaa();
        // The arguments' order in the parcel must match the order the receiving side reads them.
        zac.zac(data, request);
        zac.zad(data, callbacks);
        zac(12, data);
    }
}

package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends a4.a_2 {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    /**
     * Transaction 12 carries the request first and the callbacks second; the code and the order
     * must match the service side.
     */
    public final void signIn(SignInAccountRequest request, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = e0();
        a4.c_2.b(data, request);
        a4.c_2.c(data, callbacks);
        G0(12, data);
    }
}

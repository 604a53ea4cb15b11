package app.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;

import k3.r0_2;

/** The sign-in service host: keeps what transaction 12 brings and answers on the callbacks binder. */
public final class FakeSignInService extends Binder {
    public int code;
    public SignInAccountRequest request;
    public IBinder callbacks;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
        this.code = code;
        request = a4.c_2.a(data, SignInAccountRequest.CREATOR);
        callbacks = data.readStrongBinder();
        Parcel out = Parcel.obtain();
        Parcel answer = Parcel.obtain();
        out.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        a4.c_2.b(out, new ResolveAccountResult(1, new ConnectionResult(ConnectionResult.SUCCESS),
                new r0_2(request.request.account)));
        callbacks.transact(8, out, answer, 0);
        answer.readException();
        reply.writeNoException();
        return true;
    }
}

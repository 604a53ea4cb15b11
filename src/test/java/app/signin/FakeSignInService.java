/*
 * Stands in for the sign-in service binder. Each transaction is checked for the sign-in interface
 * token, and its request and callbacks binder are stored in public fields for assertions. The
 * service then answers at once with a successful ResolveAccountResult on callbacks code 8, before
 * replying.
 */
package app.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.internal.base.zac;

/** The sign-in service host: keeps what transaction 12 brings and answers on the callbacks binder. */
public final class FakeSignInService extends Binder {
    public int code;
    public SignInAccountRequest request;
    /** The request's account part, which the service resolves. */
    public zat accountRequest;
    public IBinder callbacks;

    /** The bytes that p writes, to compare parcels that have no getters. */
    public static byte[] bytes(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Throws SecurityException if the caller wrote a different interface token.
        data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
        this.code = code;
        // The request is read before the binder, matching the order in which the caller writes
        // them.
        request = zac.zaa(data, SignInAccountRequest.CREATOR);
        accountRequest = request.request;
        callbacks = data.readStrongBinder();
        Parcel out = Parcel.obtain();
        Parcel answer = Parcel.obtain();
        out.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        zac.zac(out, new ResolveAccountResult(1, new ConnectionResult(ConnectionResult.SUCCESS), null));
        callbacks.transact(8, out, answer, 0);
        // Rethrows any error the callbacks wrote into their reply.
        answer.readException();
        reply.writeNoException();
        // Every code counts as handled.
        return true;
    }
}

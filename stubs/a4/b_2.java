package a4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play services Binder stub base (obfuscated a4.b_2): checks the interface token
 * of each call and hands the call to B2.
 */
public abstract class b_2 extends Binder implements IInterface {
    private final String descriptor;

    protected b_2(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        return B2(code, data, reply, flags);
    }

    protected abstract boolean B2(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}

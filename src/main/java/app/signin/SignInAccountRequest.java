/*
 * Parcelable request pairing a version with a zat object, written as fields 1 and 2.
 * SignInServiceProxy.signIn puts it into its outgoing parcel.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInAccountRequest> CREATOR = new SignInAccountRequestCreator();
    final int version;
    final zat request;

    /**
     * Package-private; SignInAccountRequestCreator rebuilds it from a parcel.
     */
    SignInAccountRequest(int version, zat request) {
        this.version = version;
        this.request = request;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        SafeParcelWriter.writeParcelable(out, 2, this.request, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}

/*
 * Parcelable holding a version, a ConnectionResult and a zav object, written as SafeParcel fields
 * 1 to 3 and read back by ResolveAccountResultCreator. SignInCallbacksStub builds one for
 * transaction 8 and passes it to onResolveAccountResponse.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveAccountResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResult> CREATOR = new ResolveAccountResultCreator();
    final int version;
    private final ConnectionResult connectionResult;
    private final zav response;

    /**
     * Package-private, so instances come from the creator or other code in app.signin.
     */
    ResolveAccountResult(int version, ConnectionResult connectionResult, zav response) {
        this.version = version;
        this.connectionResult = connectionResult;
        this.response = response;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final zav getResolveAccountResponse() {
        return this.response;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        // Nested parcelables get the caller's flags; these ids must match the creator's switch
        // cases.
        SafeParcelWriter.writeParcelable(out, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(out, 3, this.response, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}

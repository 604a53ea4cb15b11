/*
 * Parcelable result carrying a list of scope strings and an account name. Its status depends only
 * on whether the account name is present. It writes the two fields under SafeParcel ids 1 and 2,
 * which AvailableScopesResponseCreator reads back.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.List;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AvailableScopesResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<AvailableScopesResponse> CREATOR = new AvailableScopesResponseCreator();
    private final List<String> scopes;
    private final String accountName;

    public AvailableScopesResponse(List<String> scopes, String accountName) {
        this.scopes = scopes;
        this.accountName = accountName;
    }

    @Override
    public final Status getStatus() {
        // A null account name gives a canceled status even when scopes are present.
        if (accountName != null) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned position lets finishObjectHeader fill in the object's length after both
        // fields are written.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeStringList(out, 1, this.scopes, false);
        SafeParcelWriter.writeString(out, 2, this.accountName, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}

/*
 * Parcelable sign-in result with a version, an integer result code and an optional Intent. Its
 * status is success only for result code 0. Fields go out as ids 1 to 3, and SignInResponseCreator
 * reads them back.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int version;
    private int resultCode;
    private Intent intent;

    /**
     * Defaults to version 2, result code 0, which gives a success status, and no intent.
     */
    public SignInResponse() {
        this(2, 0, null);
    }

    SignInResponse(int version, int resultCode, Intent intent) {
        this.version = version;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    @Override
    public final Status getStatus() {
        if (resultCode == 0) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        SafeParcelWriter.writeInt(out, 2, this.resultCode);
        SafeParcelWriter.writeParcelable(out, 3, this.intent, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}

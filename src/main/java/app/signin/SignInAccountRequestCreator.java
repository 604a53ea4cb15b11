/*
 * Reads a SignInAccountRequest from a parcel by field id until the object's end offset. Unknown
 * ids are skipped. Missing fields leave version 0 and a null request.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        // Holds field 2, the zat request, despite its name; it stays null if the parcel lacks that
        // field.
        zat account = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    account = SafeParcelReader.createParcelable(in,
                            header, zat.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new SignInAccountRequest(version, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInAccountRequest[size];
    }
}

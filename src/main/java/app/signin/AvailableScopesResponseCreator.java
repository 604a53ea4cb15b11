/*
 * Rebuilds an AvailableScopesResponse by reading fields by id until the object's end offset. Field
 * order does not matter, unknown ids are skipped, and absent fields stay null.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AvailableScopesResponseCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        ArrayList<String> scopes = null;
        String accountName = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    scopes = SafeParcelReader.createStringList(in, header);
                    break;
                case 2:
                    accountName = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end offset taken from the header.
        SafeParcelReader.ensureAtEnd(in, end);
        return new AvailableScopesResponse(scopes, accountName);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AvailableScopesResponse[size];
    }
}

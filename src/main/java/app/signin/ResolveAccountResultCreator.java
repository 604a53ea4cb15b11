/*
 * Reads a ResolveAccountResult from a parcel field by field until the end offset from the object
 * header. Ids 1 to 3 fill the version, connection result and zav object, and any other id is
 * skipped. A field missing from the parcel keeps its default: 0 for the version and null for the
 * two objects.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        ConnectionResult connectionResult = null;
        zav response = null;
        // Each header holds the field id that the switch dispatches on and the size that lets
        // unknown fields be skipped.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    // Nested objects are built through the CREATOR of their own type.
                    connectionResult = SafeParcelReader.createParcelable(in,
                            header, ConnectionResult.CREATOR);
                    break;
                case 3:
                    response = SafeParcelReader.createParcelable(in,
                            header, zav.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new ResolveAccountResult(version, connectionResult, response);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountResult[size];
    }
}

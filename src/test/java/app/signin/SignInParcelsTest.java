/*
 * Round-trip tests of the sign-in parcels: each is written, read back through its CREATOR and
 * written again, and the two byte arrays must match. The tests also check that a reader skips a
 * field number it does not know. They also check how getStatus turns a response into success or
 * canceled.
 */
package app.signin;

import static app.signin.FakeSignInService.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInParcelsTest {
    private static Parcelable read(Parcel parcel, Parcelable.Creator<?> creator) {
        // Rewinds to the start, since writing leaves the position at the end.
        parcel.setDataPosition(0);
        return (Parcelable) creator.createFromParcel(parcel);
    }

    /** Read back through its CREATOR, each parcel writes the very bytes it was read from. */
    @Test
    public void eachParcelKeepsItsFields() {
        Parcel empty = Parcel.obtain();
        // An object header with no fields, read back below to get a zav instance.
        SafeParcelWriter.finishObjectHeader(empty, SafeParcelWriter.beginObjectHeader(empty));
        Parcelable[] parcels = {
                new SignInResponse(2, 4, new Intent("an.action")),
                new AvailableScopesResponse(Arrays.asList("s1", "s2"), "a@b.c"),
                new ResolveAccountResult(1, new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED),
                        (zav) read(empty, zav.CREATOR)),
                new SignInAccountRequest(1, new zat(new Account("a@b.c", "com.google"), 0, null)),
        };
        // Index-matched to parcels, so both arrays must keep the same order.
        Parcelable.Creator<?>[] creators = {SignInResponse.CREATOR, AvailableScopesResponse.CREATOR,
                ResolveAccountResult.CREATOR, SignInAccountRequest.CREATOR};
        for (int i = 0; i < parcels.length; i++) {
            Parcel parcel = Parcel.obtain();
            parcels[i].writeToParcel(parcel, 0);
            // The original and the read-back copy are compared by the bytes they write.
            assertArrayEquals(bytes(parcels[i]), bytes(read(parcel, creators[i])));
        }
    }

    @Test
    public void unknownFieldIsSkipped() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 2);
        // Field 99 sits between the known fields 1 and 2. The reader skips it and still reads 7
        // for field 2.
        SafeParcelWriter.writeString(parcel, 99, "extra", false);
        SafeParcelWriter.writeInt(parcel, 2, 7);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        Parcelable read = read(parcel, SignInResponse.CREATOR);
        assertArrayEquals(bytes(new SignInResponse(2, 7, null)), bytes(read));
        // The reader ends exactly at the end of the object.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void statusIsSuccessOnlyForResultCodeZeroOrAnAccountName() {
        assertEquals(Status.RESULT_SUCCESS, new SignInResponse().getStatus());
        // A non-zero second value, here 1, gives canceled, while the no-argument response counts
        // as success.
        assertEquals(Status.RESULT_CANCELED, new SignInResponse(2, 1, null).getStatus());
        assertEquals(Status.RESULT_SUCCESS, new AvailableScopesResponse(null, "a@b.c").getStatus());
        // An account name gives success even with null scopes, and scopes without a name give
        // canceled.
        assertEquals(Status.RESULT_CANCELED, new AvailableScopesResponse(Arrays.asList("s1"), null).getStatus());
    }
}

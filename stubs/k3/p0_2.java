package k3;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play services resolve-account request (obfuscated k3.p0_2): the account to
 * resolve, written to and read from a parcel.
 */
public final class p0_2 implements Parcelable {
    public static final Parcelable.Creator<p0_2> CREATOR = new Parcelable.Creator<p0_2>() {
        @Override
        public p0_2 createFromParcel(Parcel in) {
            return new p0_2(in.<Account>readParcelable(Account.class.getClassLoader()));
        }

        @Override
        public p0_2[] newArray(int size) {
            return new p0_2[size];
        }
    };
    public final Account account;

    public p0_2(Account account) {
        this.account = account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(account, flags);
    }
}

/*
 * Wraps a sign-in account as the account option for an API client. The account is stored as null
 * when its email is "<<default account>>" and the device runs Lollipop or newer and reports the
 * "cn.google" system feature. Equality and hash code follow the stored account, so two options are
 * equal exactly when their accounts are, including when both are null.
 */
package app.fitness;

import android.content.Context;

import api.Api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.util.PlatformVersion;

public final class AccountOptions implements Api.Options.HasAccount {
    private final GoogleSignInAccount account;

    public AccountOptions(Context context, GoogleSignInAccount account) {
        if ("<<default account>>".equals(account.getEmail())) {
            boolean isEasyMode = PlatformVersion.isAtLeastLollipop();
            if (isEasyMode && context.getPackageManager().hasSystemFeature("cn.google")) {
                this.account = null;
                return;
            }
        }

        this.account = account;
    }

    @Override
    public final GoogleSignInAccount getAccount() {
        return this.account;
    }

    @Override
    public final boolean equals(Object object) {
        return object == this || object instanceof AccountOptions && Objects.equal(((AccountOptions) object).account, this.account);
    }

    @Override
    public final int hashCode() {
        return this.account != null ? this.account.hashCode() : 0;
    }
}

/*
 * Immutable holder for the account a client connects with; a null account is stored and returned
 * unchanged.
 */
package app.common;

import android.accounts.Account;

/**
 * What a client connects with: the account to resolve, or null for none.
 */
public final class ConnectionSettings {
    private final Account account;

    public ConnectionSettings(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}

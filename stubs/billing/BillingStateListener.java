package billing;

import com.android.billingclient.api.BillingResult;

/** Stand-in for Play Billing's connection listener (a billing service, not rebuilt). */
public interface BillingStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

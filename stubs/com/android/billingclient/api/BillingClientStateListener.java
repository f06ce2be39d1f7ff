// Stand-in for Play Billing's connection listener (com.android.billingclient.api.BillingClientStateListener):
// the Play Store is not rebuilt.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

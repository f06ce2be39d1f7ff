// Stand-in for Play Billing's consume listener (com.android.billingclient.api.ConsumeResponseListener):
// the Play Store is not rebuilt.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

// Stand-in for Play Billing's purchase listener (com.android.billingclient.api.PurchasesUpdatedListener):
// the Play Store is not rebuilt.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

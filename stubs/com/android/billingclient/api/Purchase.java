// Stand-in for Play Billing's purchase (com.android.billingclient.api.Purchase): the Play Store is
// not rebuilt. A purchase made through the store stand-in, with the token it issued.
package com.android.billingclient.api;

public class Purchase
{
    public interface PurchaseState
    {
        int PURCHASED = 1;
    }

    private final String m_purchaseToken;
    private final int m_purchaseState;

    Purchase(String purchaseToken, int purchaseState)
    {
        m_purchaseToken = purchaseToken;
        m_purchaseState = purchaseState;
    }

    public int getPurchaseState()
    {
        return m_purchaseState;
    }

    public String getPurchaseToken()
    {
        return m_purchaseToken;
    }
}

// Stand-in for Play Billing's purchase (com.android.billingclient.api.Purchase): the Play Store is
// not rebuilt. A product bought through the store stand-in, with the token it issued.
package com.android.billingclient.api;

public class Purchase
{
    public interface PurchaseState
    {
        int PURCHASED = 1;
    }

    private final String m_productId;
    private final String m_purchaseToken;
    private final int m_purchaseState;

    Purchase(String productId, String purchaseToken, int purchaseState)
    {
        m_productId = productId;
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

// Stand-in for Play Billing's product details (com.android.billingclient.api.ProductDetails): the
// Play Store is not rebuilt. A product as the store stand-in answers a query for it.
package com.android.billingclient.api;

public class ProductDetails
{
    private final String m_productId;

    ProductDetails(String productId)
    {
        m_productId = productId;
    }

    public String getProductId()
    {
        return m_productId;
    }
}

// Stand-in for Play Billing's consume parameters (com.android.billingclient.api.ConsumeParams): the
// Play Store is not rebuilt. The purchase token to consume.
package com.android.billingclient.api;

public class ConsumeParams
{
    final String purchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String m_purchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build()
        {
            return new ConsumeParams(m_purchaseToken);
        }
    }
}

// Stand-in for Play Billing's result (com.android.billingclient.api.BillingResult): the Play Store
// is not rebuilt. A response code from BillingClient.BillingResponseCode and a debug message.
package com.android.billingclient.api;

public class BillingResult
{
    private final int m_responseCode;
    private final String m_debugMessage;

    BillingResult(int responseCode, String debugMessage)
    {
        m_responseCode = responseCode;
        m_debugMessage = debugMessage;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }

    public String getDebugMessage()
    {
        return m_debugMessage;
    }
}

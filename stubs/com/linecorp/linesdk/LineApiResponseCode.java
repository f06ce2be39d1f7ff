// Stand-in for the LINE SDK's result codes (com.linecorp.linesdk.LineApiResponseCode): LINE's app
// and servers are a sign-in service and are not rebuilt. The codes keep the SDK's order.
package com.linecorp.linesdk;

public enum LineApiResponseCode
{
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}

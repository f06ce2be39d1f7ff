// Stand-in for the LINE SDK's login credential (com.linecorp.linesdk.LineCredential): LINE's app
// and servers are a sign-in service and are not rebuilt. It holds the access token of a login.
package com.linecorp.linesdk;

public class LineCredential
{
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken)
    {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken()
    {
        return accessToken;
    }
}

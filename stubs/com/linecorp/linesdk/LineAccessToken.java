// Stand-in for the LINE SDK's access token (com.linecorp.linesdk.LineAccessToken): LINE's app and
// servers are a sign-in service and are not rebuilt. It holds the token string it was given.
package com.linecorp.linesdk;

public class LineAccessToken
{
    private final String tokenString;

    public LineAccessToken(String tokenString)
    {
        this.tokenString = tokenString;
    }

    public String getTokenString()
    {
        return tokenString;
    }
}

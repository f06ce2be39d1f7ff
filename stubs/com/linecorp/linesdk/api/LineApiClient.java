// Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api.LineApiClient): LINE's app and
// servers are a sign-in service and are not rebuilt. It works on the login kept for its channel:
// a refresh issues a new token in place of the kept one, getProfile answers the kept profile, and
// with no login kept both answer an error.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.UUID;

public class LineApiClient
{
    private final String channelId;

    LineApiClient(String channelId)
    {
        this.channelId = channelId;
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken()
    {
        LineLoginResult login = LineLoginApi.getKeptLogin(channelId);
        if (login == null)
            return notLoggedIn();
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString());
        LineLoginApi.keep(channelId, new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(token), login.getLineProfile(), null));
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, token, null);
    }

    public LineApiResponse<LineProfile> getProfile()
    {
        LineLoginResult login = LineLoginApi.getKeptLogin(channelId);
        if (login == null)
            return notLoggedIn();
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, login.getLineProfile(), null);
    }

    private <R> LineApiResponse<R> notLoggedIn()
    {
        return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null,
                new LineApiError("no login kept for channel " + channelId));
    }
}

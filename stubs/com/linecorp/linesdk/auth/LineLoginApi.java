// Stand-in for the LINE SDK's login entry point (com.linecorp.linesdk.auth.LineLoginApi): LINE's
// app, login screen and servers are a sign-in service and are not rebuilt. The login Intent carries
// the channel id; the screen's answer Intent (built with createLoginResultIntent by whoever plays
// the screen) carries an access token and the profile. A successful answer is kept for its
// channel, where LineApiClient finds it.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LineLoginApi
{
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "channelId";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_ACCESS_TOKEN = "accessToken";
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_PICTURE_URL = "pictureUrl";
    private static final String EXTRA_STATUS_MESSAGE = "statusMessage";

    private static final Map<String, LineLoginResult> kept = new HashMap<>();

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params)
    {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes())
            scopes.add(scope.toString());
        return new Intent(ACTION_LOGIN)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    /** Builds the login screen's answer to loginIntent: the access token and the profile. */
    public static Intent createLoginResultIntent(Intent loginIntent, String accessToken, LineProfile profile)
    {
        Uri picture = profile.getPictureUrl();
        return new Intent()
                .putExtra(EXTRA_CHANNEL_ID, loginIntent.getStringExtra(EXTRA_CHANNEL_ID))
                .putExtra(EXTRA_ACCESS_TOKEN, accessToken)
                .putExtra(EXTRA_USER_ID, profile.getUserId())
                .putExtra(EXTRA_DISPLAY_NAME, profile.getDisplayName())
                .putExtra(EXTRA_PICTURE_URL, picture == null ? null : picture.toString())
                .putExtra(EXTRA_STATUS_MESSAGE, profile.getStatusMessage());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent)
    {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null || token.isEmpty())
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError(intent == null ? "login cancelled" : "no access token in the login answer"));

        String picture = intent.getStringExtra(EXTRA_PICTURE_URL);
        LineProfile profile = new LineProfile(intent.getStringExtra(EXTRA_USER_ID),
                intent.getStringExtra(EXTRA_DISPLAY_NAME),
                picture == null ? null : Uri.parse(picture),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(token)), profile, null);
        keep(intent.getStringExtra(EXTRA_CHANNEL_ID), result);
        return result;
    }

    /** The login kept for channelId, or null if that channel has none. */
    public static synchronized LineLoginResult getKeptLogin(String channelId)
    {
        return kept.get(channelId);
    }

    public static synchronized void keep(String channelId, LineLoginResult result)
    {
        kept.put(channelId, result);
    }
}

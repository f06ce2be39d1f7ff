/*
 * Runs LINE login for a Unity game in two ways and reports each outcome as a JSON string. Login
 * opens the SDK login screen, and the outcome comes back through onActivityResult. AutoLogin
 * refreshes the token the SDK has stored on a worker thread and then fetches the profile. Both
 * paths report to the one static m_listener, so a later call replaces the listener of an earlier
 * pending one. A successful result carries accessToken, userID, displayName, pictureUrl and
 * statusMessage, and a failed one carries errorCode and errorMessage.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Line {


    /**
     * Request code that onActivityResult checks; results that arrive with any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 1012302;

    /**
     * Both callbacks receive the JSON text built by this class; onAutoLoginCompleted is called on
     * the worker thread that AutoLogin starts, not on the caller's thread.
     */
    interface OnListener{
        void onLoginCompleted(String result);
        void onAutoLoginCompleted(String result);
    }

    /**
     * Shared by both login paths and overwritten by each call; while it is null, results are still
     * built and logged but not delivered.
     */
    private static OnListener m_listener;

    /**
     * Asks only for the PROFILE scope and returns at once; the outcome is delivered later, when
     * the hosting activity forwards its result to onActivityResult.
     */
    public static void Login(String channelID, OnListener listener)
    {
        m_listener = listener;

        // App to app login
        Intent loginIntent = LineLoginApi.getLoginIntent(
                UnityPlayer.currentActivity,
                channelID,
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        UnityPlayer.currentActivity.startActivityForResult(loginIntent, REQUEST_CODE);
    }


    /**
     * OnAutoLogin reads this field instead of taking a parameter, so AutoLogin must set it before
     * the worker thread starts.
     */
    private static String m_channelID;
    public static void AutoLogin(String channelID, OnListener listener)
    {
        m_listener = listener;
        m_channelID = channelID;


        // The token refresh and the profile fetch are network calls, so they run off the caller's
        // thread.
        Thread t = new Thread(() -> {
            JSONObject result;
            try {
                result = OnAutoLogin();
                if (m_listener != null)
                    m_listener.onAutoLoginCompleted(result.toString());

            } catch (Exception e) {
                // Any exception thrown in the try block, not only a JSON error, ends here, so a
                // failed auto-login still produces a callback with a fixed error code.
                LogInfo("Line Login json parse error : " + e.getMessage());
                if (m_listener != null)
                    m_listener.onAutoLoginCompleted("{\"errorCode\":\"-100010\"}");
            }
        });
        t.start();
    }

    /**
     * Builds the result in stages and stops at the first failure: no client, then a failed
     * refresh, then an empty token. The profile stage only adds keys, so if the profile fetch
     * fails the JSON holds accessToken alone and has no errorCode.
     */
    private static JSONObject OnAutoLogin() throws JSONException
    {
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(UnityPlayer.currentActivity.getApplicationContext(), m_channelID);
        JSONObject jsonLoginCompleted = new JSONObject();
        LineApiClient client = apiClientBuilder.build();
        if (client == null) {
            jsonLoginCompleted.put("errorCode", "-100007");
            jsonLoginCompleted.put("errorMessage", "LineApiClient为空");
        }
        else
        {
            LogInfo("start to get line api response");
            // Uses the token the SDK has already stored for this channel; no login screen is
            // shown.
            LineApiResponse<LineAccessToken> response = client.refreshAccessToken();
            String str = response == null ? "null" : response.toString();
            LogInfo("line response result = " + str);
            // The token is read only after the response exists, has data and reports success;
            // otherwise the JSON gets an error code.
            if (response == null || response.getResponseData() == null || !response.isSuccess()) {
                jsonLoginCompleted.put("errorCode", "-100008");
                jsonLoginCompleted.put("errorMessage", "LineApiResponse请求失败");
            }
            else {
                String accessToken = response.getResponseData().getTokenString();
                if (accessToken == null || accessToken.isEmpty()) {
                    jsonLoginCompleted.put("errorCode", "-100009");
                    jsonLoginCompleted.put("errorMessage", "token为空");
                }
                else {
                    jsonLoginCompleted.put("accessToken", accessToken);

                    // 获取用户信息
                    LineApiResponse<LineProfile> profileResponse = client.getProfile();
                    LogInfo(profileResponse == null ? "profile is null" : profileResponse.toString());

                    // A failed profile response is not reported as an error, so callers must not
                    // assume the profile keys are present.
                    if (profileResponse != null &&
                            profileResponse.getResponseData() != null &&
                            profileResponse.getResponseCode() == LineApiResponseCode.SUCCESS) {
                        LineProfile profile = profileResponse.getResponseData();
                        // 玩家LINE id
                        String userID = profile == null ? "" : profile.getUserId();
                        // 玩家LINE昵称
                        String displayName = profile == null ? "" : profile.getDisplayName();
                        // The picture URL is checked for null before toString. The other fields
                        // are put as returned, and org.json's put with a null value removes the
                        // key instead of storing it.
                        String pictureUrl = profile == null || profile.getPictureUrl() == null ? "" : profile.getPictureUrl().toString();
                        String statusMessage = profile == null ? "" : profile.getStatusMessage();

                        jsonLoginCompleted.put("userID", userID);
                        jsonLoginCompleted.put("displayName", displayName);
                        jsonLoginCompleted.put("pictureUrl", pictureUrl);
                        jsonLoginCompleted.put("statusMessage", statusMessage);
                    }
                }
            }
        }
        return jsonLoginCompleted;
    }

    /**
     * Must be called from the hosting activity's onActivityResult. The listener is called on
     * success and on failure.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            JSONObject jsonLoginCompleted = new JSONObject();
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // If reading the credential throws, the catch only logs it; accessToken is the
                    // first key put, so the listener then receives "{}".
                    try {
                        // Login successful
                        // AccessToken
                        String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                        // 获取用户信息
                        LineProfile profile = result.getLineProfile();
                        // 玩家LINE id
                        String userID = profile == null ? "" : profile.getUserId();
                        // 玩家LINE昵称
                        String displayName = profile == null ? "" : profile.getDisplayName();
                        String pictureUrl = profile == null || profile.getPictureUrl() == null ? "" : profile.getPictureUrl().toString();
                        String statusMessage = profile == null ? "" : profile.getStatusMessage();

                        jsonLoginCompleted.put("accessToken", accessToken);
                        jsonLoginCompleted.put("userID", userID);
                        jsonLoginCompleted.put("displayName", displayName);
                        jsonLoginCompleted.put("pictureUrl", pictureUrl);
                        jsonLoginCompleted.put("statusMessage", statusMessage);

                    } catch (Exception e) {
                        LogInfo("Line Login json parse error : " + e.getMessage());
                    }
                     break;
                default:
                    LogInfo("ERROR  Login FAILED! code=" +result.getResponseCode().toString());
                    LogInfo("ERROR  " + result.getErrorData().toString());
                    try {
                        // Here errorCode is the ordinal of the response-code enum, stored as an
                        // int, while the auto-login path stores string codes.
                        jsonLoginCompleted.put("errorCode", result.getResponseCode().ordinal());
                        jsonLoginCompleted.put("errorMessage", result.getErrorData().toString());
                    }catch (Exception e){
                        LogInfo("Line Login json parse error : " + e.getMessage());
                    }
            }

            if (m_listener != null) {
                m_listener.onLoginCompleted(jsonLoginCompleted.toString());
            }
        }
    }

    private static void LogInfo(String str)
    {
        // Writes to logcat under the tag Unity with a "line -> " prefix.
        Log.i("Unity","line -> " + str);
    }

}

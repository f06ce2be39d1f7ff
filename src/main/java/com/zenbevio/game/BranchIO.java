/*
 * Bridges the Branch deep-link SDK to the game. The activity starts a Branch session, or
 * force-restarts one, and the resulting JSON is cached and handed to one registered listener.
 * CreateUrl builds short share links and reports them back through the same listener. Because the
 * result string is cached, a listener registered after initialization still receives the latest
 * result at once. Referring parameters can also be polled directly, with "{}" returned for any
 * missing or failed value.
 */
package com.zenbevio.game;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Iterator;

import org.json.JSONObject;

public class BranchIO
{
    interface OnListener
    {
        void onInitFinished(String jsonString);

        void onLinkCreate(int result, String msg, String link);
    }

    /**
     * The single receiver for both init and link results. A later SetListeners call replaces it,
     * and null silences all callbacks.
     */
    private static OnListener m_listener;
    /**
     * The last init result as JSON text. It is null until the first session finishes, and "{}"
     * when Branch returned no object.
     */
    private static String m_linkProperties;

    private static void LogInfo(String msg)
    {
        Log.i("Unity", msg);
    }

    //调用Init
    public static void OnStart(Activity activity)
    {
        // Session data comes from the launching intent's URI, so a deep link that opened the app
        // is passed to Branch. An activity without an intent starts the session with null data.
        Branch.sessionBuilder(activity).withCallback(new Branch.BranchReferralInitListener()
        {
            @Override
            public void onInitFinished(JSONObject jsonObject, BranchError branchError)
            {
                BranchIO.onInitFinished(jsonObject, branchError);
            }
        }).withData(activity.getIntent() != null ? activity.getIntent().getData() : null).init();
    }

    public static void OnNewIntent(Activity activity, Intent intent)
    {
        // Only an intent carrying this extra set to true restarts the session; ordinary new
        // intents leave the current session as it is.
        if (intent != null && intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false))
        {
            //调用Init
            Branch.sessionBuilder(activity).withCallback(new Branch.BranchReferralInitListener()
            {
                @Override
                public void onInitFinished(JSONObject jsonObject, BranchError branchError)
                {
                    BranchIO.onInitFinished(jsonObject, branchError);
                }
            }).reInit();
        }
    }

    private static void onInitFinished(JSONObject jsonObject, BranchError branchError)
    {
        if (branchError == null)
            LogInfo("----------------  Branch IO init finish result: " + jsonObject.toString());
        else LogInfo("----------------  Branch IO init finish error: " + branchError.getMessage());
        // The result is cached before the listener is notified, so SetListeners can replay the
        // same value later.
        m_linkProperties = jsonObject == null ? "{}" : jsonObject.toString();
        if (m_listener != null)
            m_listener.onInitFinished(m_linkProperties);
    }

    //设置linkProperties回调
    public static void SetListeners(OnListener listener)
    {
        m_listener = listener;
        // Replays the cached result immediately, which covers listeners registered after the
        // session has already finished. Before that point the listener simply waits for
        // onInitFinished.
        if (m_listener != null && m_linkProperties != null)
            m_listener.onInitFinished(m_linkProperties);
    }

    public static String GetFirstReferringParams()
    {
        try
        {
            // Returns "{}" when the SDK instance is absent or anything throws, so callers always
            // get parseable JSON text.
            if (Branch.getInstance() == null) return "{}";
            JSONObject jsonObject = Branch.getInstance().getFirstReferringParams();
            return jsonObject == null ? "{}" : jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Uses the same fallbacks as GetFirstReferringParams, but reads Branch's latest referring
     * parameters instead of the first ones.
     */
    public static String GetLatestReferringParams()
    {
        try
        {
            if (Branch.getInstance() == null) return "{}";
            JSONObject jsonObject = Branch.getInstance().getLatestReferringParams();
            return jsonObject == null ? "{}" : jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "{}";
        }
    }

    //创建URL
    public static void CreateUrl(String canonicalIdentifier, String title, String contentDescription, String contentImageUrl, String controlParams)
    {
        try
        {
            //构建
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
            branchUniversalObject.setCanonicalIdentifier(canonicalIdentifier);
            branchUniversalObject.setTitle(title);
            branchUniversalObject.setContentDescription(contentDescription);
            branchUniversalObject.setContentImageUrl(contentImageUrl);

            LinkProperties linkProperties = new LinkProperties();
            // controlParams is a flat JSON object, and each entry becomes a link control
            // parameter; for example {"room":"12"} adds room=12. Null or empty input skips this
            // step, and malformed JSON lands in the catch below.
            if (controlParams != null && !controlParams.isEmpty())
            {
                JSONObject jsonObject = new JSONObject(controlParams);
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); )
                {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    linkProperties.addControlParameter(key, value);
                }
            }

            //生成链接
            branchUniversalObject.generateShortUrl(UnityPlayer.currentActivity, linkProperties, new Branch.BranchLinkCreateListener()
            {
                @Override
                public void onLinkCreate(String url, BranchError branchError)
                {
                    BranchIO.onLinkCreate(url, branchError);
                }
            });
        }
        catch (Exception e)
        {
            // Any exception while building the link, such as invalid controlParams JSON, is
            // reported as code -1000 with the exception message and an empty link.
            if (m_listener != null)
                m_listener.onLinkCreate(-1000, e.getMessage(), "");
        }
    }

    private static void onLinkCreate(String url, BranchError branchError)
    {
        if (m_listener != null)
        {
            // A Branch error passes through its own code and message with an empty link. Success
            // is reported as code 0 with an empty message and the URL.
            if (branchError != null)
                m_listener.onLinkCreate(branchError.getErrorCode(), branchError.getMessage(), "");
            else m_listener.onLinkCreate(0, "", url);
        }
    }
}

// Stand-in for Branch's deep-link SDK entry point (io.branch.referral.Branch): Branch's link service
// is not rebuilt. A session reads the link that opened the activity and answers its query parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch
{
    public interface BranchReferralInitListener
    {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener
    {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch instance;
    private static boolean logging;
    private JSONObject firstParams;
    private JSONObject latestParams;

    public static void enableLogging()
    {
        logging = true;
    }

    private static void log(String msg)
    {
        if (logging)
            Log.i("BranchSDK", msg);
    }

    public static Branch getAutoInstance(Context context)
    {
        if (instance == null)
            instance = new Branch();
        return instance;
    }

    public static Branch getInstance()
    {
        return instance;
    }

    public JSONObject getFirstReferringParams()
    {
        return firstParams;
    }

    public JSONObject getLatestReferringParams()
    {
        return latestParams;
    }

    // The referring params of a link: its query parameters, and whether a link opened the session.
    private static JSONObject readLink(Uri link)
    {
        try
        {
            JSONObject params = new JSONObject();
            if (link != null && link.isHierarchical())
                for (String name : link.getQueryParameterNames())
                    params.put(name, link.getQueryParameter(name));
            return params.put("+clicked_branch_link", link != null);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static InitSessionBuilder sessionBuilder(Activity activity)
    {
        return new InitSessionBuilder(activity);
    }

    public static class InitSessionBuilder
    {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        private InitSessionBuilder(Activity activity)
        {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback)
        {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data)
        {
            this.data = data;
            return this;
        }

        public void init()
        {
            start(data);
        }

        // A new session from the link of the activity's current intent.
        public void reInit()
        {
            start(activity.getIntent() != null ? activity.getIntent().getData() : null);
        }

        /**
         * This stub runs synchronously and calls the callback before returning, while Branch's SDK
         * answers asynchronously after asking its servers for the link's data.
         */
        private void start(Uri link)
        {
            JSONObject params = null;
            BranchError error = null;
            if (instance == null)
                error = new BranchError("Branch instance not created", BranchError.ERR_NO_INSTANCE);
            else
            {
                params = readLink(link);
                // This stub keeps the first params only in memory, so they are lost with the
                // process, while Branch's SDK stores the install params on the device.
                if (instance.firstParams == null)
                    instance.firstParams = params;
                instance.latestParams = params;
            }
            log("session from " + link + ": " + (error == null ? params : error.getMessage()));
            if (callback != null)
                callback.onInitFinished(params, error);
        }
    }
}

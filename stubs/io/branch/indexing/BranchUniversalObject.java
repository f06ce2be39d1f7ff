// Stand-in for Branch's content object (io.branch.indexing.BranchUniversalObject): Branch's link
// service is not rebuilt. A created link is a plain https link under the app's own id whose query
// carries the object's fields and the control parameters, so a session opened by it reads them back.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject
{
    private String canonicalIdentifier;
    private String title;
    private String contentDescription;
    private String contentImageUrl;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier)
    {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String contentDescription)
    {
        this.contentDescription = contentDescription;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String contentImageUrl)
    {
        this.contentImageUrl = contentImageUrl;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback)
    {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(context.getPackageName()).path("link");
        append(builder, "canonicalIdentifier", canonicalIdentifier);
        append(builder, "title", title);
        append(builder, "contentDescription", contentDescription);
        append(builder, "contentImageUrl", contentImageUrl);
        for (Map.Entry<String, String> entry : linkProperties.getControlParams().entrySet())
            append(builder, entry.getKey(), entry.getValue());
        if (callback != null)
            callback.onLinkCreate(builder.build().toString(), null);
    }

    private static void append(Uri.Builder builder, String name, String value)
    {
        if (value != null)
            builder.appendQueryParameter(name, value);
    }
}

// Stand-in for Play's in-app review manager (com.google.android.play.core.review.ReviewManager): the
// Play Store and its review card are not rebuilt. A review can be asked for only when the Play Store
// (com.android.vending) is installed, and a flow launched with its ReviewInfo completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager
{
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final Context m_context;

    ReviewManager(Context context)
    {
        m_context = context;
    }

    public Task<ReviewInfo> requestReviewFlow()
    {
        try
        {
            m_context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return Tasks.forException(new IllegalStateException("The Play Store (" + PLAY_STORE_PACKAGE + ") is not installed"));
        }
        return Tasks.forResult(new ReviewInfo(m_context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        return Tasks.forResult(null);
    }
}

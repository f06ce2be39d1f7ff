// Stand-in for Play's in-app review info (com.google.android.play.core.review.ReviewInfo): the Play
// Store is not rebuilt. It names the app a review was asked for.
package com.google.android.play.core.review;

public class ReviewInfo
{
    private final String m_packageName;

    ReviewInfo(String packageName)
    {
        m_packageName = packageName;
    }

    @Override
    public String toString()
    {
        return "ReviewInfo{packageName=" + m_packageName + "}";
    }
}

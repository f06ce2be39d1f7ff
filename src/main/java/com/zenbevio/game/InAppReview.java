/*
 * Shows the Google Play in-app review dialog and reports 1 or 0 to the caller. Show requests a
 * ReviewInfo and caches it with the manager in static fields, then OnShow launches the flow from
 * that cached pair. Later calls reuse the pair and skip the request. Only the listener from the
 * latest Show call is notified.
 */
package com.zenbevio.game;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

// google应用内评分

public class InAppReview
{
    interface OnListener
    {
        void onCallback(int result);// 参数 ：1 成功  ， 0 失败
    }

    private static OnListener m_listener;

    private static ReviewManager m_manager;
    private static ReviewInfo m_review_info;

    public static void Show(OnListener r_listener)
    {
        m_listener = r_listener;
        // Once a request has succeeded, every later call goes straight to OnShow.
        if (m_manager != null && m_review_info != null)
            OnShow();
        else
        {
            m_manager = ReviewManagerFactory.create(UnityPlayer.currentActivity.getApplication());
            Task<ReviewInfo> request = m_manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful())
                {
                    m_review_info = task.getResult();
                    LogInfo("in app review result = " + m_review_info.toString());
                    OnShow();
                }
                else
                {
                    LogInfo("in app review error = " + task.getException().getMessage());
                    // A failed request leaves m_review_info null, so the next Show creates a new
                    // manager and requests again.
                    m_listener.onCallback(0);
                }
            });
        }
    }

    private static void OnShow()
    {
        Task<Void> flow = m_manager.launchReviewFlow(UnityPlayer.currentActivity, m_review_info);
        flow.addOnCompleteListener(task -> {
            // Success only means the flow completed; it does not reveal whether the dialog
            // appeared or a rating was given.
            if (task.isSuccessful())
            {
                // 评价流程已完成
                LogInfo("in app review result = " + "评价成功");
                m_listener.onCallback(1);
            }
            else {
                LogInfo("in app review error = " + task.getException().getMessage());
                m_listener.onCallback(0);
            }
        });
    }

    private static void LogInfo(String msg)
    {
        Log.i("Unity", msg);
    }
}

/*
 * Runs Google sign-in and sign-out for the game and reports both through one static listener. Auth
 * builds a sign-in client and starts Google's sign-in activity under RC_SIGN_IN. The activity's
 * onActivityResult forwards the result here, and handleSignInResult turns it into a result code
 * and an account. The client built by Auth is kept for SignOut. Each Auth or SignOut call replaces
 * the listener, so only the most recent caller hears back.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GoogleAuth
{
    interface OnListener
    {
        void onAuthCompleted(int result, GoogleSignInAccount credential);

        void onSignOutCompleted();
    }

    /**
     * Local result codes sent to the listener. When the sign-in API itself fails, Google's own
     * status code is sent instead.
     */
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_ID_EMPTY = -100001;
    private static final int ERROR_ACCOUNT_NULL = -100002;
    private static final int ERROR_SIGN_IN_FAIL = -100003;

    private static OnListener m_onListener = null;
    private static final int RC_SIGN_IN = 1012301;
    /**
     * Set by Auth and reused by SignOut; it stays null until Auth has built one.
     */
    private static GoogleSignInClient m_googleSignInClient;

    public static void Auth(String idToken, OnListener listener)
    {
        m_onListener = listener;
        // An empty id is reported at once as ERROR_ID_EMPTY, without starting any sign-in UI.
        if (idToken == null || idToken.equals(""))
        {
            OnAuthCompleted(ERROR_ID_EMPTY, null);
            return;
        }

        // The idToken argument is used as the server client ID for requestIdToken, and email is
        // requested in addition to the default profile.
        try
        {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(idToken)
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            m_googleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity, gso);
            Intent signInIntent = m_googleSignInClient.getSignInIntent();
            // The result arrives asynchronously through the activity's onActivityResult.
            // Exceptions thrown here, such as a missing activity, are reported as
            // ERROR_SIGN_IN_FAIL.
            UnityPlayer.currentActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        catch (Exception e)
        {
            LogInfo("sign in fail, msg=" + e.getMessage());
            OnAuthCompleted(ERROR_SIGN_IN_FAIL, null);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN)
        {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Any other request code is ignored, because the activity forwards every result here.
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        int errorCode = -1;
        try
        {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A completed task without an account counts as ERROR_ACCOUNT_NULL. Cancellations and
            // failures surface as an ApiException and send its status code with a null account.
            errorCode = account == null ? ERROR_ACCOUNT_NULL : ERROR_SUCCESS;
            OnAuthCompleted(errorCode, account);
        }
        catch (ApiException e)
        {
            int statusCode = e.getStatusCode();
            LogInfo("signInResult:failed code=" + statusCode + ",msg=" + e.getMessage());
            OnAuthCompleted(statusCode, null);
        }
    }

    public static void SignOut(OnListener listener)
    {
        m_onListener = listener;
        // With no client from an earlier Auth there is nothing to sign out, so completion is
        // reported immediately. Otherwise it is reported when the sign-out task finishes, whether
        // or not that task succeeded.
        if (m_googleSignInClient == null)
            OnSignOutCompleted();
        else m_googleSignInClient.signOut().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(Task<Void> task)
            {
                OnSignOutCompleted();
            }
        });
    }

    private static void OnAuthCompleted(int errorCode, GoogleSignInAccount credential)
    {
        LogInfo("code=" + errorCode + ",credential=" + (credential == null ? "null" : credential.zad()));
        if (m_onListener != null)
            m_onListener.onAuthCompleted(errorCode, credential);
    }

    private static void OnSignOutCompleted()
    {
        if (m_onListener != null)
            m_onListener.onSignOutCompleted();
    }

    private static void LogInfo(String msg)
    {
        Log.i("Unity", "google  ->  " + msg);
    }
}

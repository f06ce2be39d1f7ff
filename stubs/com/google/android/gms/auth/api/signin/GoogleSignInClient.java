// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin.GoogleSignInClient):
// Google's sign-in service is not rebuilt. Its sign-in Intent asks the screen for what the options
// name, and signing out always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    private final GoogleSignInOptions m_options;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        m_options = options;
    }

    public Intent getSignInIntent()
    {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, m_options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, m_options.requestEmail);
    }

    public Task<Void> signOut()
    {
        return Tasks.forResult(null);
    }
}

// Stand-in for Google Sign-In's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn):
// Google's sign-in service and screen are not rebuilt. The screen's result Intent carries the
// signed-in account in the EXTRA_ACCOUNT_* extras; resultIntent builds one as that screen would.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    private static final String EXTRA_ACCOUNT_ID = "account.id";
    private static final String EXTRA_ACCOUNT_EMAIL = "account.email";
    private static final String EXTRA_ACCOUNT_ID_TOKEN = "account.idToken";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn()
    {
    }

    /**
     * The activity goes unused in this stub, while Google Sign-In binds the client to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null)
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID),
                data.getStringExtra(EXTRA_ACCOUNT_EMAIL), data.getStringExtra(EXTRA_ACCOUNT_ID_TOKEN)));
    }

    public static Intent resultIntent(String id, String email, String idToken)
    {
        return new Intent().putExtra(EXTRA_ACCOUNT_ID, id).putExtra(EXTRA_ACCOUNT_EMAIL, email)
                .putExtra(EXTRA_ACCOUNT_ID_TOKEN, idToken);
    }
}

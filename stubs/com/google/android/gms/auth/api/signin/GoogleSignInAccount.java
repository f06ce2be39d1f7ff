// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// Google's sign-in service is not rebuilt. The account is the one the sign-in screen answered with;
// zad() gives it as a JSON string.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount
{
    private final String m_id;
    private final String m_email;
    private final String m_idToken;

    GoogleSignInAccount(String id, String email, String idToken)
    {
        m_id = id;
        m_email = email;
        m_idToken = idToken;
    }

    public String zad()
    {
        try
        {
            return new JSONObject().put("id", m_id).put("email", m_email).put("idToken", m_idToken).toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

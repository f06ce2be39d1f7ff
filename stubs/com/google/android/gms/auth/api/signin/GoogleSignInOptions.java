// Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// Google's sign-in service is not rebuilt. The options only say what the sign-in screen is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    /**
     * Carries no scopes in this stub, while Google Sign-In's DEFAULT_SIGN_IN asks for the user's
     * id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail)
    {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder
    {
        private String m_serverClientId;
        private boolean m_requestEmail;

        public Builder(GoogleSignInOptions options)
        {
            m_serverClientId = options.serverClientId;
            m_requestEmail = options.requestEmail;
        }

        public Builder requestIdToken(String serverClientId)
        {
            m_serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail()
        {
            m_requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(m_serverClientId, m_requestEmail);
        }
    }
}

/*
 * Robolectric tests for GoogleAuth sign-in and sign-out. The test plays the sign-in screen: it
 * takes the intent GoogleAuth started for a result and feeds back a chosen result code and data. A
 * listener keeps the last auth code and account, and whether sign-out finished.
 */
package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest
{
    private Activity activity;
    private int code;
    private GoogleSignInAccount account;
    private boolean signedOut;
    private final GoogleAuth.OnListener listener = new GoogleAuth.OnListener()
    {
        public void onAuthCompleted(int result, GoogleSignInAccount credential) { code = result; account = credential; }
        public void onSignOutCompleted() { signedOut = true; }
    };

    @Before
    public void setUp()
    {
        // Clears the cached sign-in client, so each test starts without one.
        ReflectionHelpers.setStaticField(GoogleAuth.class, "m_googleSignInClient", null);
        activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup().get();
    }

    // Plays Google's sign-in screen: answers its Intent.
    private void answer(int resultCode, Intent data)
    {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // GoogleAuth starts sign-in with request code 1012301; the result goes back under the same
        // intent.
        assertEquals(1012301, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void signInThenSignOut()
    {
        GoogleAuth.Auth("id", listener);
        // A RESULT_OK answer reports code 0 with an account that carries the given email.
        answer(Activity.RESULT_OK, GoogleSignIn.resultIntent("42", "a@b.c", "jwt"));
        assertEquals(0, code);
        assertTrue(account.zad().contains("a@b.c"));
        GoogleAuth.SignOut(listener);
        // Sign-out after sign-in finishes on the main looper, so it only reports after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedOut);
    }

    @Test
    public void signOutBeforeAuthEmptyTokenAndCancelledScreen()
    {
        // Sign-out with no client reports at once, without idling.
        GoogleAuth.SignOut(listener);
        assertTrue(signedOut);
        // An empty client id fails with -100001, and no screen is started.
        GoogleAuth.Auth("", listener);
        assertEquals(-100001, code);
        GoogleAuth.Auth("id", listener);
        // A cancelled screen with no data reports 12501 and a null account.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(12501, code);
        assertNull(account);
    }
}

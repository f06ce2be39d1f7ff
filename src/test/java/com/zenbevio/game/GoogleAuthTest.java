package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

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
    public void setUp() throws Exception
    {
        Field client = GoogleAuth.class.getDeclaredField("m_googleSignInClient");
        client.setAccessible(true);
        client.set(null, null);
        activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    // Plays Google's sign-in screen, which is not rebuilt: answers the started sign-in Intent.
    private void answer(int resultCode, Intent data)
    {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1012301, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void signInThenSignOut()
    {
        GoogleAuth.Auth("client-1", listener);
        answer(Activity.RESULT_OK, GoogleSignIn.resultIntent("42", "ann@example.com", "jwt"));
        assertEquals(0, code);
        assertTrue(account.zad().contains("ann@example.com"));
        GoogleAuth.SignOut(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedOut);
    }

    @Test
    public void signOutBeforeAuthEmptyTokenAndCancelledScreen()
    {
        GoogleAuth.SignOut(listener);
        assertTrue(signedOut);
        GoogleAuth.Auth("", listener);
        assertEquals(-100001, code);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        GoogleAuth.Auth("client-1", listener);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(12501, code);
        assertNull(account);
    }
}

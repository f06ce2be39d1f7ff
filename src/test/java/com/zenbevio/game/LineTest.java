/*
 * Robolectric tests for Line login and auto-login. The test answers LINE's login screen through
 * the activity result of the intent Line starts. Each listener keeps the JSON strings of both
 * callbacks. Auto-login reports from another thread, so its helper waits on a latch. Every test
 * uses its own channel id.
 */
package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LineTest
{
    static class Listener implements Line.OnListener
    {
        /**
         * Counted down only by auto-login, which reports off the test thread; login reports
         * synchronously inside receiveResult.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String login, autoLogin;
        Thread thread;

        public void onLoginCompleted(String result) { login = result; }

        public void onAutoLoginCompleted(String result) { autoLogin = result; thread = Thread.currentThread(); done.countDown(); }
    }

    /** Login on channel; LINE's login screen answers token "tok-1" and a profile, or is cancelled. */
    private static JSONObject login(String channel, boolean answered) throws Exception
    {
        // A fresh activity is launched for each login; Line starts its screen from it with request
        // code 1012302.
        Activity activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup().get();
        Listener listener = new Listener();
        Line.Login(channel, listener);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1012302, started.requestCode);
        // An answered screen returns token tok-1 and a full profile with RESULT_OK; a cancelled
        // one returns RESULT_CANCELED and no data.
        Intent answer = answered ? LineLoginApi.createLoginResultIntent(started.intent, "tok-1",
                new LineProfile("U1", "Aki", Uri.parse("https://p.example/u1.png"), "hi")) : null;
        shadowOf(activity).receiveResult(started.intent, answered ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        System.out.println("onLoginCompleted: " + listener.login);
        return new JSONObject(listener.login);
    }

    private static Listener autoLogin(String channel) throws Exception
    {
        Listener listener = new Listener();
        Line.AutoLogin(channel, listener);
        // Waits up to ten seconds for the other thread; a timeout fails the test.
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        System.out.println("onAutoLoginCompleted: " + listener.autoLogin);
        return listener;
    }

    private static void assertProfile(JSONObject json) throws Exception
    {
        assertEquals("U1", json.getString("userID"));
        assertEquals("Aki", json.getString("displayName"));
        assertEquals("https://p.example/u1.png", json.getString("pictureUrl"));
        assertEquals("hi", json.getString("statusMessage"));
    }

    @Test
    public void login() throws Exception
    {
        // A successful login carries the access token plus userID, displayName, pictureUrl and
        // statusMessage.
        JSONObject json = login("1001", true);
        assertEquals("tok-1", json.getString("accessToken"));
        assertProfile(json);
    }

    @Test
    public void cancelledLogin() throws Exception
    {
        JSONObject json = login("1002", false);
        // A cancelled screen reports errorCode 1 with a non-empty message.
        assertEquals(1, json.getInt("errorCode"));
        assertFalse(json.getString("errorMessage").isEmpty());
    }

    @Test
    public void autoLoginAfterLogin() throws Exception
    {
        // Auto-login on the channel of an earlier login reports on another thread, with a new
        // token and the same profile.
        login("1003", true);
        Listener listener = autoLogin("1003");
        assertNotSame(Thread.currentThread(), listener.thread);
        JSONObject json = new JSONObject(listener.autoLogin);
        assertFalse(json.getString("accessToken").isEmpty());
        assertNotEquals("tok-1", json.getString("accessToken"));
        assertProfile(json);
    }

    @Test
    public void autoLoginWithoutLogin() throws Exception
    {
        // A channel with no earlier login gives errorCode -100008.
        Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup();
        assertEquals("-100008", new JSONObject(autoLogin("1004").autoLogin).getString("errorCode"));
    }
}

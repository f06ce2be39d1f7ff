/*
 * Robolectric tests that drive PushNotification the way the game does: each test launches
 * CustomMainActivity, registers a recording Game listener through OnInitialize, and then feeds it
 * tokens, remote messages, notification taps and scheduled local notifications. Game stores every
 * onMessage and onToken call as text. Its show flag is what onMessage returns, and the tests flip
 * it to decide whether PushNotification posts a notification itself. Static state in
 * PushNotification and FirebaseApp outlives a single test, so newProcess clears both before each
 * one. The token tests idle the main looper before asserting, so that work posted there has run.
 */
package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
    /** Plays the game's C# listener. */
    static class Game implements PushNotification.OnListener
    {
        /**
         * Each onMessage call as "<message_type> <data>"; for example, a local notification with
         * show true gives "2 {"gift":"7"}".
         */
        final List<String> messages = new ArrayList<>();
        /**
         * Each onToken call as "code|token|message": a success is "0|<token>|", and a build
         * without the Firebase application id gives an entry starting "-99||Default FirebaseApp".
         */
        final List<String> tokens = new ArrayList<>();
        /**
         * The answer onMessage gives: false means nothing is expected to be posted, and true means
         * PushNotification posts the notification.
         */
        boolean show;

        public boolean onMessage(String data, int message_type) { messages.add(message_type + " " + data); return show; }

        public void onToken(String token, int code, String message) { tokens.add(code + "|" + token + "|" + message); }
    }

    /**
     * Package the tests look up for package info, the icon_notification drawable and the settings
     * Intent's data.
     */
    private static final String PKG = "app.velrefen.game";
    private final Game game = new Game();
    private ActivityController<CustomMainActivity> controller;
    private CustomMainActivity activity;

    /** Each test is a fresh process: no instance, no Firebase app. */
    @Before
    public void newProcess()
    {
        // Static fields survive from one test to the next, so clearing the PushNotification
        // instance and Firebase's default app makes each test start as a fresh process would.
        ReflectionHelpers.setStaticField(PushNotification.class, "m_instance", null);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "defaultApp", null);
    }

    private void launch(Intent intent)
    {
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // when this returns; a second launch builds a new activity and replaces controller.
        controller = Robolectric.buildActivity(CustomMainActivity.class, intent).setup();
        activity = controller.get();
    }

    private static Intent tap(String campaign)
    {
        Bundle analytics = new Bundle();
        analytics.putString("campaign", campaign);
        // The extras of a tapped FCM notification: analytics data under gcm.n.analytics_data plus
        // a message id. tappedNotificationReachesTheGame expects both flattened into GetData as
        // campaign and google.message_id.
        return new Intent().putExtra("gcm.n.analytics_data", analytics).putExtra("google.message_id", "m1");
    }

    private static Map<String, Object> data() throws Exception
    {
        // GetData is a JSON object string; copying its keys into a Map lets it be compared with
        // Map.of, whose equality ignores key order.
        JSONObject json = new JSONObject(PushNotification.GetData());
        Map<String, Object> map = new TreeMap<>();
        json.keys().forEachRemaining(key -> map.put(key, json.opt(key)));
        return map;
    }

    private static String text(Notification posted)
    {
        return shadowOf(posted).getContentTitle() + "|" + shadowOf(posted).getContentText();
    }

    @Test
    public void initializeGivesTokenAndAsksPermission()
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        shadowOf(Looper.getMainLooper()).idle();
        String token = PushNotification.GetToken();
        // After the looper runs, onToken must have been called exactly once, with code 0, the same
        // token GetToken returns, and an empty message.
        assertTrue(token.length() > 0 && game.tokens.equals(List.of("0|" + token + "|")));
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void failedTokenIsAskedAgainOnResume()
    {
        launch(new Intent());
        // A build without the Firebase application id.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData.remove("com.google.firebase.application_id");
        PushNotification.OnInitialize(game);
        shadowOf(Looper.getMainLooper()).idle();
        // With no application id, no default FirebaseApp exists, so the token fails with code -99,
        // an empty token and FirebaseApp.getInstance's message.
        assertTrue(game.tokens.get(0).startsWith("-99||Default FirebaseApp"));
        // Resuming must ask for the token again, and the second failure is reported with identical
        // text, giving two equal entries.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(game.tokens.get(0), game.tokens.get(0)), game.tokens);
    }

    @Test
    public void pushWhileRunningPostsOnlyWhenTheGameSaysSo() throws Exception
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        Bundle fcm = new Bundle();
        fcm.putString("from", "/topics/x");
        fcm.putString("gift", "7");
        fcm.putString("gcm.n.title", "Event");
        fcm.putString("gcm.n.body", "Come back");
        PushNotification service = Robolectric.setupService(PushNotification.class);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        // With show false, the payload reaches the game as type 2 and nothing is posted. GetData
        // keeps the data keys and the body under google.c.a.c_l, but not the title.
        service.onMessageReceived(new RemoteMessage(fcm));
        assertEquals(Map.of("from", "/topics/x", "gift", "7", "google.c.a.c_l", "Come back"), data());
        assertEquals(List.of("2 " + PushNotification.GetData()), game.messages);
        assertEquals(0, shadowOf(manager).size());

        game.show = true;
        // Now the game answers true, so the service posts the notification, with its title and
        // text taken from gcm.n.title and gcm.n.body.
        service.onMessageReceived(new RemoteMessage(fcm));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Event|Come back", text(posted));
        assertEquals(activity.getResources().getIdentifier("icon_notification", "drawable", PKG), posted.getSmallIcon().getResId());
        assertEquals("Velrefen", manager.getNotificationChannel(posted.getChannelId()).getName());

        // A data-only push has nothing to show.
        fcm.remove("gcm.n.title");
        fcm.remove("gcm.n.body");
        service.onMessageReceived(new RemoteMessage(fcm));
        // The count stays at 1: a message without title and body adds no notification, even with
        // show true.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void tappedNotificationReachesTheGame() throws Exception
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        // A second launch with a tap Intent plays a cold start from a notification, and type 0
        // marks data that came from the launch Intent.
        launch(tap("spring"));
        assertEquals(Map.of("campaign", "spring", "google.message_id", "m1"), data());
        assertEquals(0, PushNotification.GetMessageType());
        String spring = PushNotification.GetData();

        controller.newIntent(tap("summer"));
        // By now the game must have received the cold-start data as type 0 and the tap that
        // arrived through onNewIntent as type 1.
        assertEquals(List.of("0 " + spring, "1 " + PushNotification.GetData()), game.messages);

        // Without the gcm.n.analytics_data extra the Intent is not a notification tap, so no
        // message is added.
        controller.newIntent(new Intent().putExtra("campaign", "autumn"));
        assertEquals(2, game.messages.size());
    }

    @Test
    public void localNotificationAsksTheGameOnlyInForeground()
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        long now = System.currentTimeMillis();
        assertTrue(PushNotification.NotificationDelay(7, "Energy", "Full again", 90f, "{\"gift\":\"7\"}"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The delta accepts a trigger between 90000 and 91000 ms after now: the 90-second delay
        // plus up to one second of slack.
        assertEquals(90500, alarm.getTriggerAtMs() - now, 500);
        assertTrue(PushNotification.ContainsNotificationDelay(7));

        // The saved Intent is what the alarm would deliver, and passing it straight to onReceive
        // plays the alarm firing.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        game.show = true;
        new PushNotificationService().onReceive(activity, fired);
        assertEquals(List.of("2 {\"gift\":\"7\"}"), game.messages);
        // Both the alarm's PendingIntent and the posted notification's contentIntent must be
        // immutable.
        assertTrue(shadowOf(alarm.operation).isImmutable() && shadowOf(shadowOf(manager).getNotification(7).contentIntent).isImmutable());

        manager.cancelAll();
        // Marking the process as cached plays the app being in the background: the notification is
        // then posted without asking the game, so messages stays at one entry.
        activity.getSystemService(ActivityManager.class).getRunningAppProcesses().get(0).importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        new PushNotificationService().onReceive(activity, fired);
        assertEquals("Energy|Full again", text(shadowOf(manager).getNotification(7)));
        assertEquals(1, game.messages.size());

        PushNotification.StopNotificationDelay(7);
        assertFalse(PushNotification.ContainsNotificationDelay(7));
        // A payload that is not JSON makes NotificationDelay refuse and return false.
        assertFalse(PushNotification.NotificationDelay(8, "a", "b", 9f, "not json"));
    }

    @Test
    public void permissionAndSettings()
    {
        launch(new Intent());
        assertTrue(PushNotification.ContainsPermission());
        // Setting the POST_NOTIFICATION app-op to ignored for this uid must turn
        // ContainsPermission false.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION, activity.getApplicationInfo().uid, PKG, AppOpsManager.MODE_IGNORED);
        assertFalse(PushNotification.ContainsPermission());

        PushNotification.OpenSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // OpenSettings must start the app-details settings screen for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + PKG, settings.getAction() + " " + settings.getData());
    }
}

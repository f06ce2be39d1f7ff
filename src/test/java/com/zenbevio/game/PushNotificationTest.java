package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest
{
    /** Plays the game's C# listener. */
    static class Game implements PushNotification.OnListener
    {
        final List<String> messages = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();
        boolean show;

        public boolean onMessage(String data, int message_type) { messages.add(message_type + " " + data); return show; }

        public void onToken(String token, int code, String message) { tokens.add(code + "|" + token + "|" + message); }
    }

    private static final String PKG = "app.velrefen.game";
    private final Game game = new Game();
    private ActivityController<CustomMainActivity> controller;
    private CustomMainActivity activity;

    /** Each test is a fresh process: no PushNotification instance, no Firebase app. */
    @Before
    public void newProcess()
    {
        ReflectionHelpers.setStaticField(PushNotification.class, "m_instance", null);
        ReflectionHelpers.setStaticField(PushNotification.class, "m_onListener", null);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "defaultApp", null);
    }

    private void launch(Intent intent)
    {
        controller = Robolectric.buildActivity(CustomMainActivity.class, intent).setup();
        activity = controller.get();
    }

    private static Intent tap(String campaign)
    {
        Bundle analytics = new Bundle();
        analytics.putString("campaign", campaign);
        return new Intent().putExtra("gcm.n.analytics_data", analytics).putExtra("google.message_id", "m1");
    }

    private static Map<String, Object> data() throws Exception
    {
        JSONObject json = new JSONObject(PushNotification.GetData());
        Map<String, Object> map = new TreeMap<>();
        json.keys().forEachRemaining(key -> map.put(key, json.opt(key)));
        return map;
    }

    private static String text(Notification posted)
    {
        return shadowOf(posted).getContentTitle() + "|" + shadowOf(posted).getContentText();
    }

    private void importance(int importance)
    {
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = PKG;
        info.importance = importance;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    @Test
    public void initializeGivesTokenAndAsksPermission()
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        shadowOf(Looper.getMainLooper()).idle();
        String token = PushNotification.GetToken();
        System.out.println("GetToken: " + token);
        assertTrue(token.length() > 0 && game.tokens.equals(List.of("0|" + token + "|")));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, game.tokens.size());
    }

    @Test
    public void failedTokenIsAskedAgainAfterPauseAndResume()
    {
        launch(new Intent());
        // A build without the Firebase application id: initializeApp is never reached.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData.remove("com.google.firebase.application_id");
        PushNotification.OnInitialize(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.tokens.get(0).startsWith("-99||Default FirebaseApp is not initialized"));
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
        fcm.putString("from", "/topics/app.velrefen.game");
        fcm.putString("gift", "7");
        fcm.putString("gcm.n.title", "Event");
        fcm.putString("gcm.n.body", "Come back");
        fcm.putString("google.message_id", "m1");
        PushNotification service = Robolectric.setupService(PushNotification.class);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        service.onMessageReceived(new RemoteMessage(fcm));
        assertEquals(Map.of("from", "/topics/app.velrefen.game", "gift", "7", "google.c.a.c_l", "Come back"), data());
        assertEquals(List.of("2 " + PushNotification.GetData()), game.messages);
        assertEquals(0, shadowOf(manager).size());

        game.show = true;
        service.onMessageReceived(new RemoteMessage(fcm));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Event|Come back", text(posted));
        assertEquals(activity.getResources().getIdentifier("icon_notification", "drawable", PKG), posted.getSmallIcon().getResId());
        assertEquals("Velrefen", manager.getNotificationChannel(posted.getChannelId()).getName());
    }

    @Test
    public void tappedNotificationReachesTheGame() throws Exception
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        controller.pause().stop().destroy();

        launch(tap("spring"));
        assertEquals(Map.of("campaign", "spring", "google.message_id", "m1"), data());
        assertEquals(0, PushNotification.GetMessageType());
        String spring = PushNotification.GetData();

        controller.newIntent(tap("summer"));
        assertEquals(1, PushNotification.GetMessageType());
        assertEquals(List.of("0 " + spring, "1 " + PushNotification.GetData()), game.messages);

        controller.newIntent(new Intent().putExtra("campaign", "autumn"));
        assertEquals(2, game.messages.size());
        assertEquals("summer", data().get("campaign"));
    }

    @Test
    public void localNotificationPostsInBackgroundAndAsksTheGameInForeground()
    {
        launch(new Intent());
        PushNotification.OnInitialize(game);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        assertTrue(PushNotification.NotificationDelay(7, "Energy", "Full again", 90f, "{\"gift\":\"7\"}"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(90500, alarm.getTriggerAtMs() - now, 500);
        assertTrue(PushNotification.ContainsNotificationDelay(7));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        importance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        new PushNotificationService().onReceive(activity, fired);
        assertEquals("Energy|Full again", text(shadowOf(manager).getNotification(7)));
        assertTrue(game.messages.isEmpty());

        manager.cancelAll();
        importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        new PushNotificationService().onReceive(activity, fired);
        assertEquals(List.of("2 {\"gift\":\"7\"}"), game.messages);
        assertNull(shadowOf(manager).getNotification(7));
        game.show = true;
        new PushNotificationService().onReceive(activity, fired);
        assertNotNull(shadowOf(manager).getNotification(7));

        PushNotification.StopNotificationDelay(7);
        assertFalse(PushNotification.ContainsNotificationDelay(7));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(PushNotification.NotificationDelay(8, "Energy", "Full again", 90f, "not json"));
        assertFalse(PushNotification.ContainsNotificationDelay(8));
    }

    @Test
    public void permissionAndSettings()
    {
        launch(new Intent());
        assertTrue(PushNotification.ContainsPermission());
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION, activity.getApplicationInfo().uid, PKG, AppOpsManager.MODE_IGNORED);
        assertFalse(PushNotification.ContainsPermission());

        PushNotification.OpenSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + PKG, settings.getAction() + " " + settings.getData());
    }
}

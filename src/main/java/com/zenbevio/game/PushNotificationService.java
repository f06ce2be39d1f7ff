/*
 * Schedules, cancels and queries local notifications through AlarmManager, and shows them when the
 * alarm broadcast reaches this receiver. NotificationDelay packs id, title, content, app name,
 * icon and extra JSON into a broadcast intent whose request code is the notification id.
 * StopNotificationDelay and ContainsNotificationDelay rebuild an intent with the same id to find
 * that PendingIntent. On delivery, onReceive runs startNotification, which tags the tap intent
 * with the extras so PushNotification.onDealMessage recognises it, and lets the listener suppress
 * the notification while the app is in the foreground.
 */
package com.zenbevio.game;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PushNotificationService extends BroadcastReceiver {

    /**
     * Reads the extras written by NotificationDelay; missing extras or invalid extra JSON throw,
     * onReceive only logs the exception, and nothing is shown.
     */
    private static void startNotification(Context context, Intent intent) throws Exception {
        int id = intent.getExtras().getInt("id");
        String title = intent.getExtras().getString("title");
        String content = intent.getExtras().getString("content");
        String app_name = intent.getExtras().getString("app_name");
        int id_icon = intent.getExtras().getInt("id_icon");
        String extra = intent.getExtras().getString("extra");

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notification_intent = new Intent(context, CustomMainActivity.class);
        notification_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 把extra里的键值对放入通知Intent
        JSONObject json = new JSONObject(extra);
        Bundle bundle = new Bundle();
        // Each value is stored as its string form, whatever its JSON type.
        for(Iterator<String> it = json.keys() ; it.hasNext() ; ) {
            String key = it.next();
            bundle.putString(key , json.getString(key));
        }
        // This key is the one onDealMessage checks, so a tap on this notification reports the
        // extras, flattened out of the Bundle.
        notification_intent.putExtra("gcm.n.analytics_data" , bundle);


        // In the foreground the listener gets the message at once, with IMPORTANCE_LOW passed as
        // the type, and returning false suppresses the notification; in the background
        // onDealMessage is skipped by short-circuit and the notification is always posted.
        if(isActivityActive(UnityPlayer.currentActivity) && !PushNotification.onDealMessage(UnityPlayer.currentActivity , notification_intent , NotificationManager.IMPORTANCE_LOW)) {  //  程序在前台且Unity未要求弹窗时不显示通知
            return;
        }

        // Using the id as request code keeps a separate tap intent per notification id; the same
        // id replaces the earlier one.
        PendingIntent pending_intent = PendingIntent.getActivity(context, id, notification_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setShowWhen(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(id_icon);
        builder.setContentIntent(pending_intent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(context.getPackageName());
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), app_name, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // Posting with the same id replaces an existing notification with that id.
        manager.notify(id , builder.build());
    }

    /**
     * The alarm fires at wall-clock time now plus the delay, for example id 7 with 60000 ms about
     * a minute later, exactly and even in idle mode. Extras take no part in PendingIntent
     * matching, so with FLAG_CANCEL_CURRENT rescheduling an id replaces its pending alarm, and
     * Stop/Contains can find it with a bare intent.
     */
    public static void NotificationDelay(int notification_id, String notification_title, String notification_content, long delay_time_ms, JSONObject extra) throws Exception {
        int app_name_id = UnityPlayer.currentActivity.getResources().getIdentifier("app_name", "string", UnityPlayer.currentActivity.getPackageName());
        String app_name = UnityPlayer.currentActivity.getResources().getString(app_name_id);
        int id_icon = UnityPlayer.currentActivity.getResources().getIdentifier("icon_notification", "drawable", UnityPlayer.currentActivity.getPackageName());

        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), PushNotificationService.class);
        intent.putExtra("id" , notification_id);
        intent.putExtra("title" , notification_title);
        intent.putExtra("content" , notification_content);
        intent.putExtra("app_name" , app_name);
        intent.putExtra("id_icon" , id_icon);
        intent.putExtra("extra" , extra == null ? "{}" : extra.toString());
        PendingIntent pending_intent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notification_id , intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_time_ms, pending_intent);
    }

    public static void StopNotificationDelay(int notification_id) {
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), PushNotificationService.class);
        // FLAG_NO_CREATE returns the existing PendingIntent or null; cancelling both the alarm and
        // the PendingIntent makes ContainsNotificationDelay report false afterwards.
        PendingIntent pending_intent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notification_id , intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(pending_intent != null) {
            AlarmManager manager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pending_intent);
            pending_intent.cancel();
        }
    }

    public static boolean ContainsNotificationDelay(int notification_id) {
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), PushNotificationService.class);
        PendingIntent pending_intent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notification_id , intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // True while a PendingIntent for this id exists.
        return pending_intent != null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            startNotification(context , intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first running process named after the package decides: true only when its importance is
     * foreground; a null context or no match gives false.
     */
    public static boolean isActivityActive(Context context) {
        if (context == null) return false;
        boolean isActive = false;

        // check if the app's process is in the foreground
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processInfos.get(i);
            if (info.processName.equals(context.getPackageName())) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActive = true;
                }
                break;
            }
        }
        return isActive;
    }
}

/*
 * Connects Firebase Cloud Messaging and locally scheduled notifications to the Unity game through
 * one static OnListener. OnInitialize(OnListener) must run first, after the Unity activity exists:
 * it stores the listener, creates the single instance, asks for notification permission on newer
 * Android, starts Firebase from manifest meta-data, fetches the token and subscribes to a topic
 * named after the package. Received pushes and notification-launched intents are turned into JSON
 * and kept in the shared static m_data and m_message_type (2 for a received push, 0 for activity
 * creation, 1 for a new intent). They are then handed to the listener, whose boolean answer
 * decides whether a notification is posted. Delayed notifications are delegated to
 * PushNotificationService, and pause/resume re-request a token that was never obtained.
 */
package com.zenbevio.game;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PushNotification extends FirebaseMessagingService implements OnCompleteListener<String> {

    /**
     * Implemented by the caller: onMessage answers whether a notification should be shown, and
     * onToken gets the token with code 0 on success or an empty token, code -99 and the error
     * message on failure.
     */
    interface OnListener {
        boolean onMessage(String data , int message_type);
        void onToken(String token , int code , String message);
    }

    /**
     * Last token from the fetch or from onNewToken; it stays the empty literal until one arrives.
     */
    private String m_token = "";
    /**
     * Latest message JSON and its type, shared by the service callback and the static intent
     * handlers so the caller can also poll them through GetData and GetMessageType.
     */
    private static String m_data = "";
    private static Integer m_message_type = 0;
    private static OnListener m_onListener = null;
    /**
     * Created once; later OnInitialize calls only replace the listener and do not reinitialize
     * Firebase.
     */
    private static PushNotification m_instance = null;
    /**
     * Set on pause when no token is held, and consumed on resume to retry the fetch once.
     */
    private boolean m_refresh_token = false;

    public static void OnInitialize(OnListener onListener) {
        m_onListener = onListener;
        if(m_instance == null) {
            m_instance = new PushNotification();
            m_instance.OnInitialize();
        }
    }

    public static String GetToken() {
        return m_instance == null ? "" : m_instance.m_token;
    }

    public static String GetData() {
        return m_data;
    }

    public static int GetMessageType() {
        return m_message_type;
    }

    private void OnInitialize() {
        Activity activity = UnityPlayer.currentActivity;
        // POST_NOTIFICATIONS is a runtime permission only from API 33; the request is not awaited,
        // so setup continues whether or not the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            }
        }
        // Firebase options come from the application's manifest meta-data; any failure here, such
        // as absent meta-data, is only logged and the token fetch below still runs.
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApiKey(info.metaData.getString("com.google.firebase.api_key"))
                    .setApplicationId(info.metaData.getString("com.google.firebase.application_id"))
                    .setProjectId(info.metaData.getString("com.google.firebase.project_id"))
                    .setStorageBucket(info.metaData.getString("com.google.firebase.storage_bucket")).build();
            FirebaseApp.initializeApp(activity, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This instance is the completion listener, so the token result arrives in onComplete.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this);
        // The topic name is the package name, so the server can reach every install of this
        // package through that topic.
        FirebaseMessaging.getInstance().subscribeToTopic(UnityPlayer.currentActivity.getPackageName()).addOnCompleteListener(task -> {
            if (task.isSuccessful()) { Log.i("Unity", "订阅fcm主题成功"); }
            else { Log.e("Unity", "订阅fcm主题失败 : ", task.getException()); }
        });
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // A failed fetch clears the token and reports code -99; the message is empty when the task
        // carries no exception.
        if (!task.isSuccessful()) {
            Log.e("Unity", "获取fcm token失败", task.getException());
            m_token = "";
            if(m_onListener != null) { m_onListener.onToken("" , -99 , task.getException() == null ? "" : task.getException().getMessage()); }
            return;
        }
        m_token = task.getResult();
        Log.e("Unity", "获取fcm token成功 , token = " + m_token);
        if(m_onListener != null) { m_onListener.onToken(m_token , 0 , ""); }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        m_token = token;
        Log.e("Unity", "获取fcm token成功 , token = " + m_token);
        if(m_onListener != null) { m_onListener.onToken(m_token , 0 , ""); }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Example: a push from "/topics/x" with data k=v and body "Hi" yields JSON with from, k
        // and google.c.a.c_l set to those values; a data key named from overwrites the sender.
        JSONObject json = new JSONObject();
        try {
            json.put("from", remoteMessage.getFrom());
            if (remoteMessage.getData().size() > 0) { for (String key : remoteMessage.getData().keySet()) { json.put(key, remoteMessage.getData().get(key)); } }
            if (remoteMessage.getNotification() != null) { json.put("google.c.a.c_l", remoteMessage.getNotification().getBody()); }
        } catch (JSONException e) { e.printStackTrace(); }
        m_data = json.toString();
        // Type 2 marks a push delivered while the app process is running.
        m_message_type = 2;
        Log.e("Unity", "onMessageReceived Notification: " + m_data);

        // A notification is posted only when the listener returns true and the message carries
        // one, so without a listener or for a data-only push nothing is shown.
        boolean apply = false;
        if(m_onListener != null) {
            apply = m_onListener.onMessage(m_data , 2);
        }

        if(apply && remoteMessage.getNotification() != null) {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

            // Resources are looked up by name; app_name_id is reused as the notify id, so each new
            // push replaces the previous one instead of stacking.
            int app_name_id = UnityPlayer.currentActivity.getResources().getIdentifier("app_name", "string", UnityPlayer.currentActivity.getPackageName());
            String app_name = UnityPlayer.currentActivity.getResources().getString(app_name_id);
            int id_icon = UnityPlayer.currentActivity.getResources().getIdentifier("icon_notification", "drawable", UnityPlayer.currentActivity.getPackageName());

            Intent notification_intent = new Intent(context, CustomMainActivity.class);
            // Request code 0 with FLAG_CANCEL_CURRENT means every push replaces the earlier tap
            // intent, which opens CustomMainActivity without the message extras.
            PendingIntent pending_intent = PendingIntent.getActivity(context, 0, notification_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setShowWhen(true);
            builder.setContentTitle(remoteMessage.getNotification().getTitle());
            builder.setContentText(remoteMessage.getNotification().getBody());
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(id_icon);
            builder.setContentIntent(pending_intent);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);

            // From API 26 a channel is required; its id is the package name and its name the app
            // name, shared with the delayed notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(context.getPackageName());
                NotificationChannel channel = new NotificationChannel(context.getPackageName(), app_name, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            manager.notify(app_name_id , builder.build());
        }
    }

    /**
     * Type 0 reports a notification tap that created the activity.
     */
    public static void onActivityCreate(Activity activity, Intent intent) {
        onDealMessage(activity , intent , 0);
    }

    /**
     * Type 1 reports a notification tap delivered to an already running activity.
     */
    public static void onNewIntent(Activity activity , Intent intent) {
        onDealMessage(activity , intent , 1);
    }

    /**
     * Only intents whose extras hold gcm.n.analytics_data count as notification taps; otherwise
     * m_data is left unchanged and false is returned. Bundle values are flattened one level into
     * top-level keys, so extras {gcm.n.analytics_data: {a:"1"}, from:"x"} give
     * {"a":"1","from":"x"}. The result is the listener's answer, false without a listener.
     */
    public static boolean onDealMessage(Activity activity, Intent intent, int message_type) {
        boolean apply = false;
        if(intent != null) {
            if(intent.getExtras() != null && intent.getExtras().containsKey("gcm.n.analytics_data")) {
                JSONObject json = new JSONObject();
                try {
                    for (String key : intent.getExtras().keySet()) {
                        Object obj = intent.getExtras().get(key);
                        if (obj instanceof Bundle) {
                            Bundle bun = (Bundle) obj;
                            if(bun != null) {
                                for (String js : bun.keySet()) { json.put(js, bun.get(js)); }
                            }
                        } else {
                            json.put(key, intent.getExtras().get(key));
                        }
                    }
                } catch (JSONException ex) { ex.printStackTrace(); }
                m_data = json.toString();
                m_message_type = message_type;
                if(m_onListener != null) {
                    apply = m_onListener.onMessage(m_data , m_message_type);
                }
                Log.e("Unity", "onMessageReceived Notification: " + m_data);
            }
        }
        return apply;
    }

    public static boolean NotificationDelay(int notification_id, String notification_title, String notification_content, float delay_time_sec, String extra) {
        // Seconds become milliseconds, so 1.5 gives 1500; extra must be JSON text or null, and any
        // failure while parsing or scheduling returns false.
        long delay_time_ms = (long)(delay_time_sec * 1000F);
        try {
            PushNotificationService.NotificationDelay(notification_id , notification_title , notification_content , delay_time_ms , extra == null ? null : new JSONObject(extra));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static void StopNotificationDelay(int notification_id) {
        PushNotificationService.StopNotificationDelay(notification_id);
    }

    public static boolean ContainsNotificationDelay(int notification_id) {
        return PushNotificationService.ContainsNotificationDelay(notification_id);
    }

    /**
     * Reads the OP_POST_NOTIFICATION op through reflection and checks it for this app's uid; the
     * argument to getInt is ignored because the field is static. If any reflective step fails, it
     * falls back to areNotificationsEnabled.
     */
    public static boolean ContainsPermission() {
        AppOpsManager manager = (AppOpsManager)UnityPlayer.currentActivity.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo app_info = UnityPlayer.currentActivity.getApplicationInfo();
        try {
            Class<?> manager_class = Class.forName(AppOpsManager.class.getName());
            Field field = manager_class.getDeclaredField("OP_POST_NOTIFICATION");
            int op = field.getInt(Integer.class);
            Method method = manager_class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object invoke_result = method.invoke(manager, op, app_info.uid, UnityPlayer.currentActivity.getApplicationContext().getPackageName());
            return (Integer)invoke_result == AppOpsManager.MODE_ALLOWED;
        }
        catch(Exception ex) {
            return NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled();
        }
    }

    /**
     * Opens this app's system details page in a new task so the user can turn notifications on.
     */
    public static void OpenSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getApplication().getPackageName(), null));
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void onApplicationPause() {
        // Flags a retry when the token is null or still the empty literal at pause time.
        if(m_instance != null) { m_instance.m_refresh_token = m_instance.m_token == null || (m_instance.m_token == ""); }
    }

    public static void onApplicationResume() {
        // The flag is cleared before the refetch, so each pause/resume pair triggers at most one
        // retry; its result goes through onComplete.
        if(m_instance != null && m_instance.m_refresh_token) {
            m_instance.m_refresh_token = false;
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(m_instance);
        }
    }
}

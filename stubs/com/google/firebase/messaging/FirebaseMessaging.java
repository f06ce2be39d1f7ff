// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging):
// FCM's servers are not rebuilt. The registration token is made once per install and kept in the
// app's preferences; topic subscriptions only check the topic name.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging
{
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance()
    {
        return instance;
    }

    /** Fails with IllegalStateException until FirebaseApp.initializeApp has run. */
    public Task<String> getToken()
    {
        try {
            FirebaseApp app = FirebaseApp.getInstance();
            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", 0);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (IllegalStateException ex) {
            return Tasks.forException(ex);
        }
    }

    public Task<Void> subscribeToTopic(String topic)
    {
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException ex) {
            return Tasks.forException(ex);
        }
        if (topic == null || !topic.matches("[a-zA-Z0-9_.~%-]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return Tasks.forResult(null);
    }
}

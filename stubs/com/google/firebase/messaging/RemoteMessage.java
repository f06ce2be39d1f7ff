// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage):
// FCM's servers are not rebuilt. It reads the Bundle that FCM delivers to the app.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle)
    {
        this.bundle = bundle;
    }

    public String getFrom()
    {
        return bundle.getString("from");
    }

    /** The string pairs of the payload, without "from" and FCM's own "google."/"gcm." keys. */
    public Map<String, String> getData()
    {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** Null when the message carries neither a title nor a body. */
    public Notification getNotification()
    {
        String title = bundle.getString("gcm.n.title");
        String body = bundle.getString("gcm.n.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification
    {
        private final String title;
        private final String body;

        Notification(String title, String body)
        {
            this.title = title;
            this.body = body;
        }

        public String getTitle()
        {
            return title;
        }

        public String getBody()
        {
            return body;
        }
    }
}

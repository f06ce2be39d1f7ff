// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.
// FirebaseMessagingService): FCM's servers are not rebuilt. An app's service extends it and
// overrides the callbacks; here they do nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onMessageReceived(RemoteMessage message)
    {
    }

    public void onNewToken(String token)
    {
    }
}

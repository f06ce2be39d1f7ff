// Stand-in for Firebase's app (com.google.firebase.FirebaseApp): Firebase's servers are not
// rebuilt. It holds the one default app of the process, which FirebaseMessaging needs.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp defaultApp;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options)
    {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /** The first call makes the default app; later calls return it unchanged. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options)
    {
        if (defaultApp == null) defaultApp = new FirebaseApp(context, options);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance()
    {
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context, FirebaseOptions) first.");
        return defaultApp;
    }

    public Context getApplicationContext()
    {
        return context;
    }
}

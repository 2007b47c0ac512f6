// Stand-in for Firebase's FirebaseApp (com.google.firebase): Firebase isn't served here; this one
// only keeps the app's context for the FirebaseRemoteConfig stand-in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Always succeeds and replaces any earlier instance; Firebase returns null when the app has no
     * Firebase options resources.
     */
    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /** Throws, as Firebase does, when initializeApp was never called. */
    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}

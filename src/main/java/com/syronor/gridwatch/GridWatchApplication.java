/*
 * Runs once when the app process starts, before any activity or service, and initializes Firebase
 * before it registers the default Realm configuration.
 */
package com.syronor.gridwatch;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.syronor.gridwatch.DB.Migration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up Firebase and the default Realm, with Migration bringing older schemas to version 3.
 */
public class GridWatchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(new Migration())
                .build();
        // This must run before any code opens the default Realm. A stored file below version 3 is
        // upgraded by Migration when it is opened.
        Realm.setDefaultConfiguration(config);
    }
}

/*
 * Helpers the tests share to act as the device. They set state through Robolectric's shadows
 * (permissions, the sticky battery broadcast, service starts) and move time by running the
 * loopers. A test puts the state in place first, then starts a service or activity, then calls
 * idle or settle so that posted work runs. nextStarted then reads the service starts the app
 * recorded, one at a time.
 */
package com.syronor.gridwatch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The host's part in the tests: device state through Robolectric's shadows, and the loopers. */
final class Phone {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void battery(int plugged) {
        // The broadcast is sticky, so a later registration for ACTION_BATTERY_CHANGED receives it
        // at once, and each call replaces the previous one. plugged is the EXTRA_PLUGGED value,
        // where 0 means on battery.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    static <T extends Service> T start(Class<T> service, Intent intent) {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, and returns the service.
        // Any work the service posts still waits for idle or settle.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** The next service the app asked to start, which must be of the given class. */
    static Intent nextStarted(Class<?> service) {
        Intent intent = shadowOf(app()).getNextStartedService();
        // Each call takes one entry off the recorded starts, so a second call sees the next start.
        // A wrong class fails the test without putting the intent back.
        if (intent == null || !intent.getComponent().getClassName().equals(service.getName())) {
            throw new AssertionError("expected " + service.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything due by then. idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets background loopers (an IntentService's worker) finish, then the main looper. */
    static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here and run last, so results that the workers post to it
            // are delivered within the same call.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the last result a service sends back. */
    static class Results extends ResultReceiver {
        int code;
        Bundle data;

        Results() {
            // With a null handler, send calls onReceiveResult directly on the sending thread.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Each result overwrites the last one. Until a result arrives, code is 0 and data is
            // null.
            code = resultCode;
            data = resultData;
        }
    }
}

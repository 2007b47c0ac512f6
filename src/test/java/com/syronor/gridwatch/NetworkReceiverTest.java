/*
 * Checks that a connectivity broadcast makes the app open HomeActivity with the network state as
 * extras, and that HomeActivity shows that state as a toast both when it is created and when it is
 * handed a new intent. passbackFor sets the active network, broadcasts the change, runs the main
 * looper and returns the activity start the app recorded.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    private static Intent passbackFor(NetworkInfo active) {
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        Phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast, which Robolectric hands to receivers through the main looper,
        // before the recorded start is read.
        Phone.idle(0);
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    @Test
    public void opensHomeWithTheNetworkStateWhichItShows() {
        Intent online = passbackFor(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(HomeActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("NETWORK_CHANGE", online.getStringExtra("home_passback"));
        assertEquals("ONLINE", online.getStringExtra("NETWORK_CHANGE"));

        Intent offline = passbackFor(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("OFFLINE", offline.getStringExtra("NETWORK_CHANGE"));

        Robolectric.buildActivity(HomeActivity.class, online).setup().newIntent(offline);
        // There are two toasts: one from setup with the ONLINE intent and one from newIntent with
        // the OFFLINE intent, which is why the latest one reads OFFLINE.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("OFFLINE", ShadowToast.getTextOfLatestToast());
    }
}

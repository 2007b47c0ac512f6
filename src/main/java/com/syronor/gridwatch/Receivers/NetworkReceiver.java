/*
 * Relaunches HomeActivity with an ONLINE or OFFLINE extra whenever a connectivity-change broadcast
 * arrives, using NetworkUtil's current status. Broadcasts with any other action are ignored, and
 * no activity is started for them.
 */
package com.syronor.gridwatch.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.syronor.gridwatch.HomeActivity;
import com.syronor.gridwatch.Utils.NetworkUtil;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent sendingIntent = new Intent(context, HomeActivity.class);
        // The value names the extra key, "NETWORK_CHANGE", that is set below, so the activity
        // knows which extra to read.
        sendingIntent.putExtra("home_passback", "NETWORK_CHANGE");

        int status = NetworkUtil.getConnectivityStatus(context);

        Log.e("networkChange", "sending");
        // The status and log are computed before this check, so they also run for ignored
        // broadcasts.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Any connected network counts as online.
            if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                sendingIntent.putExtra("NETWORK_CHANGE", "ONLINE");
            } else {
                sendingIntent.putExtra("NETWORK_CHANGE", "OFFLINE");
            }
            // a receiver's context is not an Activity, so the activity needs a new task
            sendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendingIntent);
        }
    }
}

/*
 * The launch screen starts both background scanners each time it is created and fills the window
 * with a MapView whose ready map GoogleMapFragment drives. It shows a toast when the intent it was
 * started or re-delivered with carries a network passback.
 */
package com.syronor.gridwatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.syronor.gridwatch.CellStrengthChange.CellStrengthScannerService;
import com.syronor.gridwatch.Maps.GoogleMapFragment;
import com.syronor.gridwatch.WiFiChange.WifiScannerService;

/**
 * The launcher screen: starts the Wi-Fi and cell scanners and shows the map. NetworkReceiver
 * passes the network state back here with home_passback "NETWORK_CHANGE".
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanners are started on every onCreate, including after a rotation. startService on
        // a running service only delivers another start command.
        startService(new Intent(this, WifiScannerService.class));
        startService(new Intent(this, CellStrengthScannerService.class));

        MapView mapView = new MapView(this);
        setContentView(mapView);
        mapView.getMapAsync(new GoogleMapFragment(this));

        showPassback(getIntent());
    }

    // singleTop: a passback sent while the screen is on top arrives here
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPassback(intent);
    }

    private void showPassback(Intent intent) {
        // Comparing from the constant's side keeps a missing extra from throwing. The toast text
        // is the extra named NETWORK_CHANGE itself.
        if ("NETWORK_CHANGE".equals(intent.getStringExtra("home_passback"))) {
            Toast.makeText(this, intent.getStringExtra("NETWORK_CHANGE"), Toast.LENGTH_LONG).show();
        }
    }
}

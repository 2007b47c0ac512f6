// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location):
// Play services isn't on these machines, so it hands on to the platform LocationManager's
// "fused" provider.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.FUSED_PROVIDER);
    }

    /**
     * Asks the provider for updates at the request's interval and priority (the platform's quality
     * constants have the same values) and forwards them to the listener until the client
     * disconnects.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.getInterval())
                .setQuality(request.getPriority())
                .build();
        manager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, platformRequest, client.getContext().getMainExecutor(),
                new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (client.isConnected()) {
                            listener.onLocationChanged(location);
                        } else {
                            // The platform registration lasts until the first fix after a
                            // disconnect, which is dropped and ends it. Unlike Play services,
                            // which returns a PendingResult, this call returns nothing.
                            manager.removeUpdates(this);
                        }
                    }
                });
    }
}

// Stand-in for Google Play services' LocationListener (com.google.android.gms.location): receives
// the fused updates of the FusedLocationProviderApi stand-in.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

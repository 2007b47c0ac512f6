// Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the
// fused location API, handed on to the platform LocationManager's "fused" provider.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

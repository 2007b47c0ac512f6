// Stand-in for Google Play services' Api (com.google.android.gms.common.api): names an API that a
// GoogleApiClient stand-in is built with.
package com.google.android.gms.common.api;

public class Api {
}

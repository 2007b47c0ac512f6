// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): Play
// services is a host program that isn't on these machines.
package com.google.android.gms.common;

public class ConnectionResult {
}

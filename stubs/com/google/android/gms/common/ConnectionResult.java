/*
 * Stand-in for Google Play services' ConnectionResult (the host program is not on this machine).
 * The app only receives it in GoogleApiClient.OnConnectionFailedListener; it has no members.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

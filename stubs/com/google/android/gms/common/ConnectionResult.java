/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): why a
 * GoogleApiClient could not connect. The location stand-in always connects, so none is made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}

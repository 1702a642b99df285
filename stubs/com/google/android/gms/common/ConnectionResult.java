/* Stand-in for Google Play services' ConnectionResult: the type only, as no connection fails here. */
package com.google.android.gms.common;

public class ConnectionResult {
}

// Stand-in for Google Play services' ConnectionResult (not served): a field type only.
package com.google.android.gms.common;

public class ConnectionResult {
}

/*
 * Stand-in for Google Play services: location here hands on to Android's LocationManager, so the
 * service counts as available wherever the device has one.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // The real method checks the installed Play services app instead.
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}

/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps is not served): a change of the camera,
 * made by CameraUpdateFactory and applied at once by GoogleMap.moveCamera and animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}

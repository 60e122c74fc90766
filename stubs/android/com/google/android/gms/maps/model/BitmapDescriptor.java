/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served): the image a marker
 * is drawn with.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image, for the stand-in map's drawing. */
    public Bitmap getBitmap() {
        // Google Maps' BitmapDescriptor exposes no bitmap.
        return bitmap;
    }
}

/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps is not served): the camera
 * changes the screens ask for. Zoom z shows 256 * 2^z density-independent pixels per 360 degrees,
 * the scale the stand-in map draws with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** The closest zoom; a bounds fit of a single point ends here. */
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    /** Centres the bounds and takes the closest zoom that shows them inside padding pixels. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                // Before layout, this falls back to the screen size through GoogleMap.getWidth,
                // where the real map throws IllegalStateException for a bounds update.
                double porGradoX = (map.getWidth() - 2 * padding)
                        / (bounds.northeast.longitude - bounds.southwest.longitude);
                double porGradoY = (map.getHeight() - 2 * padding)
                        / (bounds.northeast.latitude - bounds.southwest.latitude);
                double porGrado = Math.min(porGradoX, porGradoY);
                float zoom = (float) (Math.log(porGrado / map.pixelsPerDegree(0)) / Math.log(2));
                return new CameraPosition(bounds.getCenter(), Math.min(zoom, MAX_ZOOM), 0, 0);
            }
        });
    }

    /**
     * Zoom is not held to the map's range here, unlike the real map, so repeated zoomIn or zoomOut
     * calls can go past it.
     */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, current.zoom + 1, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, current.zoom - 1, current.tilt, current.bearing);
            }
        });
    }
}

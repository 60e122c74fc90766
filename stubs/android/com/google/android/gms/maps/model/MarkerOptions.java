/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps is not served): position, icon, anchor
 * and flatness of a marker to add. Anchor (0.5, 1) puts the icon's bottom centre on the position.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /**
     * Stored only, since Marker never reads it; Google Maps lays a flat marker on the map so that
     * it turns with the map.
     */
    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isFlat() {
        return flat;
    }
}

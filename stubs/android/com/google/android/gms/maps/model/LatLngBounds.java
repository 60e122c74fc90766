/*
 * Stand-in for Google Maps' LatLngBounds (play-services-maps is not served): the box around the
 * points given to its Builder.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {

        private double sur = Double.POSITIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double este = Double.NEGATIVE_INFINITY;

        /**
         * Longitude is a plain min and max, so unlike Google Maps' builder it never picks the
         * narrower box across the 180th meridian.
         */
        public Builder include(LatLng punto) {
            sur = Math.min(sur, punto.latitude);
            norte = Math.max(norte, punto.latitude);
            oeste = Math.min(oeste, punto.longitude);
            este = Math.max(este, punto.longitude);
            return this;
        }

        /** Needs at least one included point, as the real builder does. */
        public LatLngBounds build() {
            if (sur > norte)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}

/*
 * Stand-in for Google Maps' Polyline (play-services-maps is not served): a line on the stand-in
 * GoogleMap, black and 10 px wide until set otherwise.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private float width = 10f;
    private int color = Color.BLACK;
    private boolean geodesic;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        // getPoints hands out this live list; Google Maps' Polyline returns a copy, so editing the
        // copy never changes the line.
        points = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        map.redraw();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        map.redraw();
    }

    public void setGeodesic(boolean geodesic) {
        // Stored but never read, so the line is drawn straight on screen; Google Maps draws a
        // geodesic polyline along great circles.
        this.geodesic = geodesic;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.redraw();
    }
}

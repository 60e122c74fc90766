/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps is not served). It keeps what the screens
 * put on it (markers, polylines, circles), its camera and map type, and calls the listeners set on
 * it; SupportMapFragment's view draws it plainly around the camera target with an equirectangular
 * projection (see CameraUpdateFactory for the scale). Camera updates are applied at once.
 * performMarkerClick and performMapClick do what a user's tap on the map does.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private int nextId;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private View view;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextId++, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        redraw();
        return circle;
    }

    /** Removes every marker, polyline and circle, and the open info window. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        infoWindowMarker = null;
        infoWindow = null;
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(this, camera);
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Stand-in's own: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Stand-in's own: the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Stand-in's own: the circles on the map, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    /** Stand-in's own: a tap on the marker, as the map's view makes it. Returns the listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        // When the listener is absent or returns false, the real map centres on the marker and
        // opens its info window; this stub does neither.
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** Stand-in's own: a tap on the map away from the markers, as the map's view makes it. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(point);
    }

    /** Stand-in's own, for Marker.showInfoWindow: asks the adapter for the window drawn above the marker. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = null;
        // With no adapter, or with both methods giving null, no window is kept, where the real map
        // draws its default one with the marker's title and snippet. A getInfoContents view is
        // also kept bare here, not set in the default frame.
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null)
                infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        redraw();
    }

    /** Stand-in's own, for the model classes: draws the map again after a change. */
    public void redraw() {
        if (view != null)
            view.postInvalidate();
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    View getInfoWindow() {
        return infoWindow;
    }

    float getDensity() {
        return view != null ? view.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
    }

    /** The view's width, or the screen's while the view is not laid out. */
    int getWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth()
                : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The view's height, or the screen's while the view is not laid out. */
    int getHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight()
                : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    float pixelsPerDegree(float zoom) {
        return (float) (256 * getDensity() * Math.pow(2, zoom) / 360);
    }

    /**
     * The real map projects with Web Mercator; here a degree of latitude is drawn as long as one
     * of longitude, so points far from the equator land in other places.
     */
    PointF toScreen(LatLng point) {
        float porGrado = pixelsPerDegree(camera.zoom);
        return new PointF(
                (float) (getWidth() / 2f + (point.longitude - camera.target.longitude) * porGrado),
                (float) (getHeight() / 2f - (point.latitude - camera.target.latitude) * porGrado));
    }

    LatLng fromScreen(float x, float y) {
        float porGrado = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (y - getHeight() / 2f) / porGrado,
                camera.target.longitude + (x - getWidth() / 2f) / porGrado);
    }
}

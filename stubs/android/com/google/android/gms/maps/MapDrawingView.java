/*
 * Part of the Google Maps stand-in (play-services-maps is not served): the view of SupportMapFragment.
 * It paints a background by map type, then the circles, polylines and markers (their bitmaps, or a
 * plain red pin), and the open info window above its marker. A tap on a marker is a marker click,
 * a tap elsewhere a map click at the tapped place.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

class MapDrawingView extends View {

    private static final double METROS_POR_GRADO = 111320;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    MapDrawingView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
            canvas.drawColor(Color.rgb(0x3b, 0x4a, 0x3a));
        else if (map.getMapType() == GoogleMap.MAP_TYPE_TERRAIN)
            canvas.drawColor(Color.rgb(0xdf, 0xe8, 0xcf));
        else
            canvas.drawColor(Color.rgb(0xf2, 0xef, 0xe9));

        float porGrado = map.pixelsPerDegree(map.getCameraPosition().zoom);
        for (Circle circle : map.getCircles()) {
            PointF c = map.toScreen(circle.getCenter());
            // The radius turns metres into pixels with one fixed factor at every latitude, so a
            // circle keeps its on-screen size wherever it lies; Google Maps' Mercator map draws
            // the same radius larger away from the equator.
            float radio = (float) (circle.getRadius() / METROS_POR_GRADO * porGrado);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, radio, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c.x, c.y, radio, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.getPolylines()) {
            if (!polyline.isVisible() || polyline.getPoints().isEmpty())
                continue;
            Path path = new Path();
            for (int i = 0; i < polyline.getPoints().size(); i++) {
                PointF p = map.toScreen(polyline.getPoints().get(i));
                if (i == 0)
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (Marker marker : map.getMarkers()) {
            PointF p = map.toScreen(marker.getPosition());
            RectF caja = iconBox(marker);
            canvas.save();
            canvas.rotate(marker.getRotation(), p.x, p.y);
            if (marker.getIcon() != null)
                canvas.drawBitmap(marker.getIcon().getBitmap(), caja.left, caja.top, null);
            else
                canvas.drawOval(caja, paint);
            canvas.restore();
        }

        Marker conVentana = map.getInfoWindowMarker();
        View ventana = map.getInfoWindow();
        if (conVentana != null && ventana != null) {
            // The info window view is drawn live on every redraw, so later changes to it show;
            // Google Maps renders the window once as an image and shows changes only after
            // showInfoWindow is called again.
            ventana.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            ventana.layout(0, 0, ventana.getMeasuredWidth(), ventana.getMeasuredHeight());
            RectF caja = iconBox(conVentana);
            canvas.save();
            canvas.translate(caja.centerX() - ventana.getMeasuredWidth() / 2f,
                    caja.top - ventana.getMeasuredHeight());
            ventana.draw(canvas);
            canvas.restore();
        }
    }

    /** Where the marker's image lies on the view, its anchor on the marker's position. */
    private RectF iconBox(Marker marker) {
        PointF p = map.toScreen(marker.getPosition());
        float ancho;
        float alto;
        if (marker.getIcon() != null) {
            ancho = marker.getIcon().getBitmap().getWidth();
            alto = marker.getIcon().getBitmap().getHeight();
        } else {
            ancho = alto = 16 * getResources().getDisplayMetrics().density;
        }
        float left = p.x - marker.getAnchorU() * ancho;
        float top = p.y - marker.getAnchorV() * alto;
        return new RectF(left, top, left + ancho, top + alto);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Only a tap is handled and a drag does nothing, whereas Google Maps pans the map
            // under a drag.
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
                tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (iconBox(markers.get(i)).contains(x, y)) {
                map.performMarkerClick(markers.get(i));
                return;
            }
        }
        LatLng point = map.fromScreen(x, y);
        map.performMapClick(point);
    }
}

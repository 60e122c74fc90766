/*
 * Gives Google Maps an info window of one pixel for every marker, so tapping a marker shows no
 * visible window.
 */
package com.prirorix.mobile.map;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context = null;

    public MapWindowAdapter(Context context){
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The context must be an Activity, or these casts throw ClassCastException.
        View vista = new View((Activity)context);
        LinearLayout ll = new LinearLayout((Activity)context);
        vista.setLayoutParams(new ViewGroup.LayoutParams(1,1));
        ll.setLayoutParams(new ViewGroup.LayoutParams(1,1));
        ll.addView(vista);
        return ll;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not consulted, because getInfoWindow always returns a view.
        return null;
    }
}

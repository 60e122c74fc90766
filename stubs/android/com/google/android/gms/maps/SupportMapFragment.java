/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps is not served): a support-v4
 * Fragment, declared in layouts, whose view draws its GoogleMap plainly.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new MapDrawingView(getActivity(), map);
        map.setView(view);
        return view;
    }

    /**
     * Never null here, even before onCreateView; Google Maps' getMap gives null until the map is
     * ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}

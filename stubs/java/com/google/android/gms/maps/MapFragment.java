// Stand-in for Google Maps' MapFragment: a fragment whose view renders its GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public static MapFragment newInstance() { return new MapFragment(); }

    /** Null until the fragment's view is created (and again once it is destroyed), as in the real fragment. */
    public GoogleMap getMap() { return map.renderer != null ? map : null; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain view stands in for the map: it draws no tiles and ignores touch, so it cannot be
        // panned or zoomed.
        map.renderer = new View(getActivity()) {
            @Override
            protected void onDraw(Canvas canvas) { map.draw(canvas, getWidth(), getHeight()); }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) { post(map::rendered); }
        };
        return map.renderer;
    }

    @Override
    public void onDestroyView() {
        map.renderer = null;
        super.onDestroyView();
    }
}

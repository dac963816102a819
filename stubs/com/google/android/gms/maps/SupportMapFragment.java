/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, which needs Google
 * Play services): a fragment with a plain view, drawing no tiles, whose GoogleMap keeps the camera
 * and maps screen points at the view's size.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        map = new GoogleMap(view);
        return view;
    }

    /** Hands the map over on the main thread, once the fragment has its view. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) new Handler(Looper.getMainLooper()).post(this);
                else callback.onMapReady(map);
            }
        });
    }
}

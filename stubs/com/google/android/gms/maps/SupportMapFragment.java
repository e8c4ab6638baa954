// Stand-in for Google Maps' SupportMapFragment (play-services-maps), on the support library 28 Fragment.
// Its view is a plain list in which GoogleMap shows its markers; no map tiles are drawn.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean ready;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        map.attach(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postReady(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        ready = false;
        map.detach();
        super.onDestroyView();
    }

    /** Called back on the main thread once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            postReady(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void postReady(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    callback.onMapReady(map);
                } else {
                    pendingCallbacks.add(callback);
                }
            }
        });
    }
}

// Stand-in for the Daum map SDK's MapView. Draws no tiles: it keeps centre, zoom and POI items, lists the
// items as pins (a tapped pin shows its selected marker type) and reports onLoadMapView once attached.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.map.MapViewEventListener;

public class MapView extends LinearLayout {

    private MapViewEventListener mapViewEventListener;
    private boolean loaded;
    private boolean showCurrentLocationMarker;
    private boolean hdMapTileEnabled;
    private String daumMapApiKey;
    private MapPoint mapCenterPoint;
    private int zoomLevel;

    public MapView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            // the map reports itself loaded after it is on screen
            post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    if (mapViewEventListener != null) {
                        mapViewEventListener.onLoadMapView();
                    }
                }
            });
        }
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
    }

    public void setShowCurrentLocationMarker(boolean show) {
        showCurrentLocationMarker = show;
    }

    public void setDaumMapApiKey(String apiKey) {
        daumMapApiKey = apiKey;
    }

    public void setHDMapTileEnabled(boolean enabled) {
        hdMapTileEnabled = enabled;
    }

    public void setMapCenterPointAndZoomLevel(MapPoint mapPoint, int zoomLevel, boolean animated) {
        mapCenterPoint = mapPoint;
        this.zoomLevel = zoomLevel;
    }

    public void addPOIItem(final MapPOIItem item) {
        final TextView pin = new TextView(getContext());
        pin.setText("\u25BC " + (item.getItemName() != null ? item.getItemName() : ""));
        pin.setTextColor(pinColor(item.getMarkerType()));
        pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getSelectedMarkerType() != null) {
                    pin.setTextColor(pinColor(item.getSelectedMarkerType()));
                }
            }
        });
        addView(pin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static int pinColor(MapPOIItem.MarkerType type) {
        return type == MapPOIItem.MarkerType.RedPin ? Color.RED : Color.BLUE;
    }
}

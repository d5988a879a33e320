// Stand-in for the Baidu map SDK (not available here): no map tiles are drawn; the map keeps its
// status (centre, zoom) and the user's position, and a status change is reported to the listener
// (start, change, finish) on the main thread, as after the SDK's animation.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(null, 12f);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private OnMapStatusChangeListener listener;

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus from = status;
        MapStatus wanted = update.status;
        final MapStatus to = new MapStatus(wanted.target != null ? wanted.target : from.target,
                Float.isNaN(wanted.zoom) ? from.zoom : wanted.zoom);
        // Jumps straight to the new status on the next main-loop turn, with one change callback,
        // instead of animating over many frames.
        handler.post(() -> {
            status = to;
            if (listener != null) {
                listener.onMapStatusChangeStart(from);
                listener.onMapStatusChangeStart(from, 3);
                listener.onMapStatusChange(to);
                listener.onMapStatusChangeFinish(to);
            }
        });
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }
}

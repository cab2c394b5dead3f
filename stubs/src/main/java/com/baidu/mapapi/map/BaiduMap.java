// Stand-in for the Baidu Map SDK's BaiduMap: the state behind a MapView (status, overlays,
// my-location layer, listeners). Taps come from MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    /** How far (px) beside a marker's icon a tap still counts as a tap on the marker. */
    private static final float TAP_SLACK = 10f;

    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            status = fit(update.bounds);
        } else {
            LatLng target = update.status.target != null ? update.status.target : status.target;
            float zoom = Float.isNaN(update.status.zoom) ? status.zoom : update.status.zoom;
            status = new MapStatus(target, zoom);
        }
        view.invalidate();
    }

    /** The box's centre, zoomed so the box fills at most 80% of the view; a view not laid out yet keeps its zoom. */
    private MapStatus fit(LatLngBounds bounds) {
        LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return new MapStatus(centre, status.zoom);
        }
        double latScale = Math.cos(Math.toRadians(centre.latitude));
        double deg = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / (view.getWidth() * 0.8),
                (bounds.northeast.latitude - bounds.southwest.latitude) / (view.getHeight() * 0.8 * latScale));
        float zoom = (float) Math.min(21, Math.log(360.0 / (256 * deg)) / Math.log(2));
        return new MapStatus(centre, zoom);
    }

    /** No animation here: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.invalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Degrees of longitude per pixel at the current zoom (256 px tiles, the whole world at zoom 0). */
    double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, status.zoom));
    }

    /** Pixel offset of a point from the view centre, x to the east and y to the south. */
    float[] offsetOf(LatLng point) {
        double deg = degreesPerPixel();
        double latScale = Math.cos(Math.toRadians(status.target.latitude));
        return new float[]{(float) ((point.longitude - status.target.longitude) / deg),
                (float) ((status.target.latitude - point.latitude) / (deg * latScale))};
    }

    /**
     * A tap dx, dy pixels from the view centre: the topmost marker whose icon (anchored at its
     * bottom centre) lies under the tap goes to the marker listener; otherwise the point goes to
     * the map-click listener.
     */
    void tap(float dx, float dy) {
        if (markerClickListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (!(overlays.get(i) instanceof Marker)) {
                    continue;
                }
                Marker marker = (Marker) overlays.get(i);
                float[] p = offsetOf(marker.position);
                float w = 0;
                float h = 0;
                if (marker.icon != null && marker.icon.bitmap != null) {
                    w = marker.icon.bitmap.getWidth();
                    h = marker.icon.bitmap.getHeight();
                }
                if (dx >= p[0] - w / 2 - TAP_SLACK && dx <= p[0] + w / 2 + TAP_SLACK
                        && dy >= p[1] - h - TAP_SLACK && dy <= p[1] + TAP_SLACK) {
                    markerClickListener.onMarkerClick(marker);
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            double deg = degreesPerPixel();
            double latScale = Math.cos(Math.toRadians(status.target.latitude));
            mapClickListener.onMapClick(new LatLng(status.target.latitude - dy * deg * latScale,
                    status.target.longitude + dx * deg));
        }
    }
}

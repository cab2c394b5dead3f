// Stand-in for the Baidu Map SDK's MapView: a plain View that draws its BaiduMap's markers and
// my-location dot on a blank background, and turns a tap into a point around the map's target.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tapX;
    private float tapY;
    private boolean tapped;

    public MapView(Context context) {
        super(context);
        setClickable(true);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The screen's onDestroy passes here; this plain view holds nothing else to release. */
    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tapX = event.getX();
            tapY = event.getY();
            tapped = true;
            performClick();
        }
        return true;
    }

    /** A click without a touch (e.g. from a test) is a tap on the view centre, i.e. the map's target. */
    @Override
    public boolean performClick() {
        super.performClick();
        float dx = tapped ? tapX - getWidth() / 2f : 0;
        float dy = tapped ? tapY - getHeight() / 2f : 0;
        tapped = false;
        map.tap(dx, dy);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        MyLocationData data = map.getMyLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            float[] p = map.offsetOf(new LatLng(data.latitude, data.longitude));
            paint.setColor(Color.rgb(51, 133, 255));
            canvas.drawCircle(cx + p[0], cy + p[1], 8, paint);
        }
        for (Overlay overlay : map.overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            float[] p = map.offsetOf(marker.position);
            if (marker.icon != null && marker.icon.bitmap != null) {
                canvas.drawBitmap(marker.icon.bitmap, cx + p[0] - marker.icon.bitmap.getWidth() / 2f,
                        cy + p[1] - marker.icon.bitmap.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(cx + p[0], cy + p[1], 6, paint);
            }
        }
    }
}

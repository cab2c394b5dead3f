/*
 * Shows search-suggestion results as labelled markers on a Baidu map, up to 10 of them, from the
 * SuggestionResult passed to setData. Each marker's icon is the map_pop layout with the suggestion
 * key, rendered to a bitmap. Its extra-info bundle holds the suggestion's index. getOverlayOptions
 * and onMarkerClick are final, so a subclass changes click behaviour only through onPoiClick,
 * which gets that index.
 */
package com.welrora.chat.utils.mapoverlayutil;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.welrora.chat.R;
import com.welrora.chat.base.WelroraApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 搜索建议
 */
public class SuggestPoiOverlay extends OverlayManager {


    /**
     * Limits markers made, not suggestions scanned; skipped suggestions don't count.
     */
    private static final int MAX_POI_SIZE = 10;
    private SuggestionResult mPoiResult = null;

    /**
     * 构造函数
     *
     * @param baiduMap 该SuggestPoiOverlay 引用的 BaiduMap 对象
     */
    public SuggestPoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(SuggestionResult poiResult) {
        this.mPoiResult = poiResult;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // Null only when there is no result or no suggestion list; an empty list yields an empty
        // marker list.
        if (mPoiResult == null || mPoiResult.getAllSuggestions() == null) {
            return null;
        }
        List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();
        // 生成MarkerOption对象
        int markerSize = 0;
        // With 12 suggestions where index 4 has no point, indices 0 to 3 and 5 to 10 give 10
        // markers, and the loop ends at i = 11.
        for (int i = 0; i < mPoiResult.getAllSuggestions().size() && markerSize < MAX_POI_SIZE; i++) {
            // A suggestion without a point cannot be placed, so it is skipped.
            if (mPoiResult.getAllSuggestions().get(i).pt == null) {
                continue;
            }

            markerSize++;
            // 生成MarkerOption对象
            Bundle bundle = new Bundle();
            // The index is the position in getAllSuggestions, which is the value onPoiClick
            // receives.
            bundle.putInt("index", i);
            LatLng point = mPoiResult.getAllSuggestions().get(i).pt;
            // 动态生成一个Bitmap
            View view = LayoutInflater.from(WelroraApplication.getInstance().getApplicationContext()).inflate(R.layout.map_pop, null);
            TextView markerTitle = (TextView) view.findViewById(R.id.markerTitle);
            // A null key shows as the text "null" through string concatenation.
            markerTitle.setText("" + mPoiResult.getAllSuggestions().get(i).key);
            Bitmap bitmap = getBitmapFromView(view);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            OverlayOptions options = new MarkerOptions()
                    .position(point)
                    .icon(bitmapDescriptor)
                    .extraInfo(bundle);
            mBaiduMap.addOverlay(options);
            markerList.add(options);
        }

        return markerList;
    }

    public static Bitmap getBitmapFromView(View view) {

        // Renders the view at its natural size: the old cache is cleared, the view is measured
        // unconstrained and laid out at the measured size. The drawing-cache bitmap is then
        // returned.
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = view.getDrawingCache(true);

        return bitmap;

    }


    public SuggestionResult getPoiResult() {
        // Returns whatever setData last stored, which may be null.
        return mPoiResult;
    }

    /**
     * 覆写此方法以改变默认点击行为
     *
     * @param index 被点击的 poi 在
     *              {@link SuggestionResult#getAllSuggestions()} 中的索引
     * @return 是否处理了该点击事件
     */
    public boolean onPoiClick(int index) {
        // By default the click is left unhandled.
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Only markers listed in this overlay's mOverlayList are routed to onPoiClick.
        if (mOverlayList.contains(marker)) {
            if (marker.getExtraInfo() != null) {
                return onPoiClick(marker.getExtraInfo().getInt("index"));
            }
        }
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        // Polyline clicks are never consumed.
        return false;
    }
}

/*
 * Draws community markers on a Baidu map, using the list passed to setData and capping them at 20.
 * Each marker's icon is the map_pop layout with the community name, rendered to a bitmap by
 * getBitmapFromView. Each marker's extra-info bundle keeps the community's list position.
 * onMarkerClick reads that position back and hands it to onPoiClick, which a subclass overrides to
 * react. mBaiduMap and mOverlayList come from OverlayManager.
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
import com.welrora.chat.R;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.persistent.bo.CommunityBo;

import java.util.ArrayList;
import java.util.List;

public class NomalPoiOverlay extends OverlayManager {

    private List<CommunityBo> communityBoList;
    /**
     * Counts only markers actually made, so entries skipped for missing coordinates do not use up
     * the limit.
     */
    private static final int MAX_POI_SIZE = 20;

    public void setData(List<CommunityBo> communityBoList) {
        this.communityBoList = communityBoList;
    }

    public List<CommunityBo> getCommunityBoList() {
        return communityBoList;
    }

    /**
     * 构造函数
     *
     * @param baiduMap    该POI管理器依附的地图控件
     */
    public NomalPoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Returns null, not an empty list, when no data was set or the list is empty.
        if (communityBoList == null || communityBoList.size() == 0) {
            return null;
        }

        List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();
        // 生成MarkerOption对象
        int markerSize = 0;
        // Stops at the end of the list or at the 20th marker. With 25 entries and 3 of the first
        // 23 lacking coordinates, positions 0 to 22 give 20 markers and the loop ends at i = 23.
        for (int i = 0; i < communityBoList.size() && markerSize < MAX_POI_SIZE; i++) {
            // An entry missing either coordinate gets no marker and does not count toward the
            // limit.
            if (communityBoList.get(i).getLat() == null || communityBoList.get(i).getLng() == null) {
                continue;
            }

            markerSize++;
            // 生成MarkerOption对象
            Bundle bundle = new Bundle();
            // Stores the list position i, not the marker count, so a clicked marker maps straight
            // back into getCommunityBoList even when earlier entries were skipped.
            bundle.putInt("index", i);
            LatLng point = new LatLng(Double.parseDouble(communityBoList.get(i).getLat()),
                    Double.parseDouble(communityBoList.get(i).getLng()));

            // Inflated with no parent, so its size comes only from getBitmapFromView's measure
            // pass.
            View view = LayoutInflater.from(WelroraApplication.getInstance().getApplicationContext()).inflate(R.layout.map_pop, null);

            TextView markerTitle = (TextView) view.findViewById(R.id.markerTitle);

            // String concatenation shows a null name as the text "null" rather than throwing.
            markerTitle.setText("" + communityBoList.get(i).getCommunityName());

            Bitmap bitmap = getBitmapFromView(view);

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            OverlayOptions options = new MarkerOptions()
                    .position(point)
                    .icon(bitmapDescriptor)
                    .extraInfo(bundle);
            // Each marker is added to the map here as it is built, and its options are also
            // returned in the list.
            mBaiduMap.addOverlay(options);
            markerList.add(options);
        }

        return markerList;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Ignores markers that do not belong to this overlay, or that carry no bundle, and leaves
        // those clicks unconsumed.
        if (mOverlayList.contains(marker)) {
            if (marker.getExtraInfo() != null) {
                return onPoiClick(marker.getExtraInfo().getInt("index"));
            }
        }
        return false;
    }

    public static Bitmap getBitmapFromView(View view) {
        // Drops any earlier cache, measures with UNSPECIFIED specs so the view takes its natural
        // content size, and lays it out at that size. It then returns the drawing-cache bitmap.
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * 覆写此方法以改变默认点击行为
     *
     * @param index 被点击的poi在
     *              {@link #getCommunityBoList()} 中的索引
     * @return 是否处理了该点击事件
     */
    public boolean onPoiClick(int index) {
        // By default the click is not consumed, so the map's other click handling still runs.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        // Polyline clicks are never consumed here.
        return false;
    }
}

/*
 * Lets the user pick an address on a Baidu map and returns it to the caller as the string extras
 * "location", "lat" and "lng" with RESULT_OK. The shared fields location, lat, lng and uid are
 * filled from three places: the first valid location fix, a reverse geocode of a tapped map point,
 * and a keyword suggestion search followed by a POI detail lookup. The type field records whether
 * the last pick came from a search or a tap, and the right-hand button uses it to either fetch POI
 * detail first or return the fields at once. Every request shows a loading dialog, and the SDK
 * listener that answers it dismisses that dialog.
 */
package com.welrora.chat.ui.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.welrora.chat.R;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.utils.SystemDialogUtils;
import com.welrora.chat.utils.mapoverlayutil.SuggestPoiOverlay;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the left (back) and right (confirm) title buttons.
 */
public class SelectMapAddressActivity extends WelroraBaseActivity implements View.OnClickListener {
    /**
     * The location client reports every second, but only the first valid fix is used to centre the
     * map, seed the result fields and set the search city.
     */
    boolean isFirstLoc = true;
    private BaiduMap mBaiduMap;
    private MapView mapView;
    private EditText inputCommunity;
    private ImageView searchBtn;

    private PoiSearch poiSearch;
    private SuggestionSearch mSuggestionSearch;
    private String keyword;
    private String city;

    /**
     * Result fields read by saveLocation; lat and lng are decimal strings built by concatenating a
     * double with "", and all four stay null until some source fills them.
     */
    private String location;
    private String lat;
    private String lng;
    private String uid;

    /**
     * Set to "search" only when a suggestion search ends with exactly one result; any tap on the
     * map sets it back to "click".
     */
    private String type = "click"; // search Or click

    /**
     * Markers added by addMarker, each removed before the next one is added, so the label marker
     * shows only the latest point.
     */
    private List<Overlay> allMarkers = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the two init methods look up their views.
        setContentView(R.layout.get_location_map);
        initSearchView();
        initMapView();

        Toast.makeText(this, "点击地图选择地址", Toast.LENGTH_LONG).show();
    }

    private void initSearchView() {
        searchBtn = (ImageView)findViewById(R.id.searchBtn);
        inputCommunity = (EditText)findViewById(R.id.inputCommunity);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is kept in a field because the suggestion callback compares each
                // result key against it.
                keyword = inputCommunity.getText().toString();
                if(!StringUtil.isEmpty(keyword)) {
                    searchCommunity(keyword);
                } else {
                    SystemDialogUtils.showErr(SelectMapAddressActivity.this,"请输入地址！");
                }
            }
        });
    }

    private void initMapView() {
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        mapView = (MapView)findViewById(R.id.bmapView);

        mBaiduMap = mapView.getMap();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        //定位初始化
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll coordinates match the map's coordinate system, and the scan span of 1000 ms makes
        // the listener fire about once a second; address output is needed so getAddrStr and
        // getCity return values.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();


        //初始化POI
        poiSearch = PoiSearch.newInstance();
        mSuggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // Dismissed before the null check so that an empty answer does not leave the
                // loading dialog open.
                stopLoadingDialog();
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }
                if(res != null){
                    if(res.getAllSuggestions() != null && res.getAllSuggestions().size() > 0){
                        // If a suggestion key equals the keyword ignoring case, the list is cut
                        // down to the first such match; for the keyword "park" with suggestions
                        // "Park" and "Park Road", only "Park" remains, which then takes the
                        // single-result branch below.
                        List<SuggestionResult.SuggestionInfo> tempList = new ArrayList<SuggestionResult.SuggestionInfo>();
                        for (SuggestionResult.SuggestionInfo suggestionInfo : res.getAllSuggestions()) {
                            if(suggestionInfo.key.equalsIgnoreCase(keyword)){
                                tempList.add(suggestionInfo);
                                break;
                            }
                        }
                        if(tempList.size() > 0){
                            res.getAllSuggestions().clear();
                            res.getAllSuggestions().addAll(tempList);
                        }
                    }

                    // A fresh overlay is made for each result and the map is cleared first, which
                    // also removes any tap marker; the overlay handles marker clicks, so tapping a
                    // result goes to MyPoiOverlay.onPoiClick.
                    myPoiOverlay = new MyPoiOverlay(mBaiduMap);
                    mBaiduMap.clear();
                    myPoiOverlay.setData(res);
                    mBaiduMap.setOnMarkerClickListener(myPoiOverlay);
                    myPoiOverlay.addToMap();
                    myPoiOverlay.zoomToSpan();
                    inputCommunity.setText("");
                    if(res.getAllSuggestions().size() > 0) {
                        // With several results, type keeps its previous value and the user picks
                        // one by tapping its marker.
                        if(res.getAllSuggestions().size() == 1) {
                            type = "search";
                            uid = res.getAllSuggestions().get(0).uid;
                            location = res.getAllSuggestions().get(0).key;
                            // A suggestion may come without a point; the detail fetched on
                            // confirming sets lat and lng anyway.
                            if (res.getAllSuggestions().get(0).pt != null) {
                                lat = res.getAllSuggestions().get(0).pt.latitude+"";
                                lng = res.getAllSuggestions().get(0).pt.longitude+"";
                            }
                        }
                        Toast.makeText(SelectMapAddressActivity.this,"搜索到您相关的地址，请选择",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelectMapAddressActivity.this,"没有找到您的地址.",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);

        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                // Runs after the confirm button or a marker tap; nothing is returned until the
                // user accepts the dialog.
                stopLoadingDialog();
                // A failed lookup has no location to return, so the user stays here.
                if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR
                        || poiDetailResult.getLocation() == null) {
                    return;
                }
                final PoiDetailResult poiDetail = poiDetailResult;
                SystemDialogUtils.showDialogWithDefine(SelectMapAddressActivity.this,
                        poiDetailResult.getName() + "", "地址：" + poiDetailResult.getAddress() + "\n是否确定选择" + poiDetailResult.getName() + "?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored location is the POI's street address, not its name,
                                // which is only shown in the dialog title.
                                location = poiDetail.getAddress();
                                lat = poiDetail.getLocation().latitude+"";
                                lng = poiDetail.getLocation().longitude+"";

                                saveLocation();
                            }
                        });
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });


        // 反向地理编码
        mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On an error or null result the previous fields and marker are kept; on success
                // the map is cleared, which also removes the search overlay, and a single label
                // marker marks the tapped point.
                stopLoadingDialog();
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {

                }else{
                    location = result.getAddress();
                    lat = result.getLocation().latitude+"";
                    lng = result.getLocation().longitude+"";

                    mBaiduMap.clear();//清除所有覆盖物、添加时保证地图清洁干爽
                    addMarker(location , result.getLocation());
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
        // A tap on a blank spot and a tap on a map POI are both resolved by reverse geocoding
        // their position, and both reset type so that the confirm button returns the tapped
        // address directly.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                type = "click";
                showLoadingBackDialogView(SelectMapAddressActivity.this,"获取地址详情...");
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                type = "click";
                showLoadingBackDialogView(SelectMapAddressActivity.this,"获取地址详情...");
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poi.getPosition()));
                // Returning false leaves the map's own handling of the POI tap in place.
                return false;
            }
        });
    }

    GeoCoder mSearch;
    //定位相关
    private LocationClient mLocClient;
    public MyLocationListenner myListener;
    private MyPoiOverlay myPoiOverlay;

    private void searchCommunity(String keyword){
        // Closed in the suggestion callback.
        showLoadingBackDialogView(this,"正在搜索...");
        // city is null until the first valid location fix arrives.
        UtilLog.d("searchCommunity keyword="+keyword +" city="+city);
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(keyword).city(city));
    }

    /**
     * Measures the view with UNSPECIFIED specs so it takes its content size, lays it out at that
     * size and reads the drawing cache as a bitmap; the old cache is destroyed first so it is not
     * reused.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * Renders the map_pop layout with the address as its title into a bitmap and adds it as the
     * icon of a marker at the given point.
     */
    private void addMarker(String location,LatLng pointLatLng){
        for (Overlay marker : allMarkers){
            marker.remove();
        }
        // Inflated without a parent, so its size comes only from the measure pass in
        // getBitmapFromView.
        View mTag = LayoutInflater.from(WelroraApplication.getInstance().getApplicationContext()).inflate(R.layout.map_pop, null);
        TextView markerTitle = (TextView) mTag.findViewById(R.id.markerTitle);
        markerTitle.setText(location);
        //首先这里需要把需要添加到地图中的布局转化成bitmap
        Bitmap bitmap = getBitmapFromView(mTag);
        //用mark的BitmapDescriptorFactory引入Bitmap
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(bitmap);
        OverlayOptions optionA = new MarkerOptions().position(pointLatLng)
                .title(location)
                .icon(bitmapDescriptor);
        Overlay mMarkerA = mBaiduMap.addOverlay(optionA);
        allMarkers.add(mMarkerA);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.right:
                // A search pick is returned only after the detail lookup and confirm dialog;
                // otherwise the current fields are returned, either from the first location fix or
                // from the last tapped point, and may still be null if neither has arrived.
                if("search".equalsIgnoreCase(type)){
                    getAddressDetail(uid);
                } else {
                    saveLocation();
                }
                break;
        }
    }

    /**
     * The uid comes either from a single suggestion result or from the tapped overlay marker.
     */
    private void getAddressDetail(String uid){
        showLoadingBackDialogView(this,"获取地址详情...");
        poiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(uid));
    }

    private void saveLocation(){
        Intent data = new Intent();
        data.putExtra("location" , location);
        data.putExtra("lat" , lat);
        data.putExtra("lng" , lng);
        SelectMapAddressActivity.this.setResult(RESULT_OK , data);
        SelectMapAddressActivity.this.finish();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client keeps reporting every second until it is stopped here, and each
        // search object is destroyed along with the map view.
        mLocClient.stop();
        poiSearch.destroy();
        mSuggestionSearch.destroy();
        mSearch.destroy();
        mapView.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation locationBD) {
            // Fixes keep arriving every second, so this guard covers callbacks that come while
            // mapView is not set. An error result (no position yet) is skipped, so a later valid
            // fix still counts as the first.
            if (locationBD == null || mapView == null || (locationBD.getLocType() != BDLocation.TypeGpsLocation
                    && locationBD.getLocType() != BDLocation.TypeNetWorkLocation
                    && locationBD.getLocType() != BDLocation.TypeOffLineLocation)){
                return;
            }
            // The direction is fixed at 100 degrees rather than taken from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(locationBD.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(locationBD.getLatitude())
                    .longitude(locationBD.getLongitude()).build();
            // The location dot is set only from the first fix, so it does not follow later
            // movement.
            if (isFirstLoc) {
                mBaiduMap.setMyLocationData(locData);
                // The city is stored once, from the first valid fix, and scopes every later
                // suggestion search.
                city = locationBD.getCity();
                isFirstLoc = false;
                //把当前地图的中心点设为定位的点
                LatLng ll = new LatLng(locationBD.getLatitude(),
                        locationBD.getLongitude());

                // Seeds the result fields so that the confirm button returns the current position
                // even if the user never taps the map.
                location = locationBD.getAddrStr();
                lat = locationBD.getLatitude()+"";
                lng = ""+locationBD.getLongitude();
                addMarker(locationBD.getAddrStr(),ll);
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom level 18 centres the map closely on the fix.
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    /**
     * Turns a tap on a suggestion marker into a POI detail lookup by the index of that suggestion
     * in the overlay's result list.
     */
    class MyPoiOverlay extends SuggestPoiOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            SuggestionResult.SuggestionInfo poi = getPoiResult().getAllSuggestions().get(index);
            getAddressDetail(poi.uid);
            return true;
        }
    }

}

/*
 * Lets the user pick a residential community on a Baidu map and hands it back to the calling
 * activity. On creation the location client starts; the first valid fix centres the map, records
 * the city and posts the coordinates to the server for nearby communities, which fill the shared
 * listCommunityData list and the map markers. A keyword search instead sends a suggestion request
 * whose filtered results replace that list and the markers. Picking a row or marker either looks
 * up POI details by uid or uses the stored community as is, then after a confirmation dialog
 * returns a CommunityBo through setResult and finishes. The list adapter wraps listCommunityData
 * itself, so edits to that list are followed by notifyDataSetChanged to reach the screen.
 */
package com.welrora.chat.ui.register;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.CommunityBo;
import com.welrora.chat.persistent.bo.ServerCommunityData;
import com.welrora.chat.ui.adapter.LocationAdapter;
import com.welrora.chat.utils.IntentResultCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.welrora.chat.utils.mapoverlayutil.NomalPoiOverlay;
import com.welrora.chat.utils.mapoverlayutil.SuggestPoiOverlay;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 百度地图的View
 */
public class MapActivity extends WelroraBaseActivity {

    /**
     * Map controller taken from mapView; it holds the location layer, the marker overlays and the
     * single marker-click listener, which each new overlay replaces.
     */
    private BaiduMap mBaiduMap;
    private MapView mapView;
    private ImageView pullMenu;//下拉菜单
    /**
     * Container of the community list; the search result, the nearby reply and pullMenu toggle its
     * visibility, switching the icon in step: pull_menu while shown, more_pull while hidden.
     */
    private View locationCell;
    private ListView locationList;
    private LocationAdapter locationAdapter;
    private PoiSearch poiSearch;
    /**
     * Overlay built from the latest suggestion result; a new one replaces it on every result.
     */
    private MyPoiOverlay myPoiOverlay;


    //视图
    private ImageView searchBtn;
    private EditText inputCommunity;
    private TextView title;

    //百度定位
    private LocationClient mLocClient;
    /**
     * Keyword suggestion search; its answer arrives in the listener registered in initMapView and
     * it is destroyed in onDestroy.
     */
    private SuggestionSearch mSuggestionSearch;

    /**
     * Registered in initMapView, removed in onStop and registered again in onRestart.
     */
    public MyLocationListenner myListener;

    /**
     * Fixes arrive about every second (see setScanSpan), but only the first valid one is used. It
     * sets the location marker, records the city, centres the map and requests nearby communities.
     * Later fixes are dropped, so the marker is not updated after that.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Nothing here changes these, so the nearby request always asks for page 1 with 20 items.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    /**
     * Assigned only from the first valid fix and sent as the city of every suggestion search.
     */
    private String city;//定位到的城市
    /**
     * Set by the search button; the suggestion filter compares entries against it, and once it is
     * non-empty updateUI ignores the nearby reply.
     */
    private String keyword;//当前搜索关键字

    private List<OverlayOptions> allMarkers = new ArrayList<>();//需要显示在地图上的点

    /***
     * 当前地图界面显示的小区数据
     */
    private List<CommunityBo> listCommunityData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_community_map);
        // This dialog is closed by stopLoadingDialog in updateUI or in the search callbacks.
        showLoadingBackDialogView(this, "正在定位为您推荐周边小区...");
        initTitleBar();
        // The callbacks registered in initMapView use locationAdapter, locationCell and pullMenu,
        // which only initCommList assigns, so they rely on it having run by the time a result
        // arrives.
        initMapView();
        initSearchView();
        initCommList();
    }

    /***
     * 初始化头部
     */
    private void initTitleBar() {
        // Replaces the action bar with the custom title layout whose back button finishes the
        // activity.
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.headTitleColor));
        getActionBar().setCustomView(R.layout.activity_base_title);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
        getActionBar().getCustomView().findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取传递进来的title
        String titleName = "选择小区";
        try {
            // When the intent carries a data Uri, its "title" parameter replaces the default; a
            // Uri without that parameter yields null, which leaves the title empty instead of
            // showing 选择小区.
            if (getIntent().getData() != null) {
                titleName = getIntent().getData().getQueryParameter("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(titleName);
    }

    /***
     * 搜索框
     */
    private void initSearchView() {
        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        inputCommunity = (EditText) findViewById(R.id.inputCommunity);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field rather than a local because the suggestion listener later
                // matches entries against it.
                keyword = inputCommunity.getText().toString();
                if (!StringUtil.isEmpty(keyword)) {
                    searchCommunity(keyword);
                } else {
                    SystemDialogUtils.showErr(MapActivity.this, "请输入小区的名称！");
                }
            }
        });
    }

    /***
     * 百度地图搜索接口
     * @param keyword
     */
    private void searchCommunity(String keyword) {
        showLoadingBackDialogView(this, "正在搜索...");
        // Hides and empties the list before the request so rows from the nearby reply or an
        // earlier search do not remain while the answer is pending.
        locationCell.setVisibility(View.GONE);
        listCommunityData.clear();
        locationAdapter.notifyDataSetChanged();
        UtilLog.d("searchCommunity keyword=" + keyword + " city=" + city);
        // city stays null until the first valid location fix, so a search made before then is
        // sent without a city.
        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(city));
    }

    /***
     * 地图Map
     */
    private void initMapView() {
        // 地图初始化
        mapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        // setScanSpan(1000) asks for a fix about every 1000 ms, and setIsNeedAddress(true) makes
        // fixes carry address fields such as the city read in the listener.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Used only for detail lookups by uid, started from list rows or search markers.
        poiSearch = PoiSearch.newInstance();
        mSuggestionSearch = SuggestionSearch.newInstance();

        //搜索小区的结果，并显示在地图上
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // Closing the dialog first means it closes on every path, including the error
                // return just below.
                stopLoadingDialog();
                // On a null result or list only a toast appears; the list stays empty and hidden
                // as searchCommunity left it, and the old markers stay.
                if (res == null || res.getAllSuggestions() == null) {
                    Toast.makeText(MapActivity.this, "error", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (res != null) {
                    if (res.getAllSuggestions() != null && res.getAllSuggestions().size() > 0) {
                        // An exact case-insensitive match ends the loop. Entries kept before it
                        // are dropped from both lists, as is every entry after it, and the match is
                        // kept even if it names a sales centre. Other entries are kept only if their
                        // key lacks "销售中心".
                        List<SuggestionResult.SuggestionInfo> tempList = new ArrayList<>();//百度获取的小区中，过滤掉销售中心的；有和输入文本相同的只显示此条，否则其它都显示
                        for (SuggestionResult.SuggestionInfo suggestionInfo : res.getAllSuggestions()) {
                            if (suggestionInfo.key.equalsIgnoreCase(keyword)) {
                                //如果有和输入文本相同的小区，只显示此条...
                                tempList.clear();
                                listCommunityData.clear();
                                tempList.add(suggestionInfo);
                                CommunityBo communityBo = new CommunityBo();
                                communityBo.setCommunityName(suggestionInfo.key);
                                communityBo.setLocation(suggestionInfo.city);
                                communityBo.setUid(suggestionInfo.uid);
                                listCommunityData.add(communityBo);
                                break;
                            } else if (!suggestionInfo.key.contains("销售中心")) {
                                tempList.add(suggestionInfo);
                                CommunityBo communityBo = new CommunityBo();
                                communityBo.setCommunityName(suggestionInfo.key);
                                communityBo.setLocation(suggestionInfo.city);
                                communityBo.setUid(suggestionInfo.uid);
                                listCommunityData.add(communityBo);
                            }
                        }
                        // Example: suggestions "A小区", "A小区销售中心", "B苑" with keyword "x" give
                        // tempList and the list the two entries "A小区" and "B苑", and res is
                        // rewritten to the same two, so a marker index matches a list position. If
                        // every entry was a sales centre, tempList is empty, res keeps all of them
                        // as markers and the list stays hidden.
                        if (tempList.size() > 0) {
                            res.getAllSuggestions().clear();
                            res.getAllSuggestions().addAll(tempList);
                            locationAdapter.notifyDataSetChanged();
                            locationCell.setVisibility(View.VISIBLE);
                            pullMenu.setImageResource(R.mipmap.pull_menu);
                        } else {
                            locationCell.setVisibility(View.GONE);
                            pullMenu.setImageResource(R.mipmap.more_pull);
                        }
                    }
                    // A fresh overlay per result; clearing the map first removes the markers of
                    // the nearby reply or of an earlier search before the new ones are added.
                    myPoiOverlay = new MyPoiOverlay(mBaiduMap);
                    mBaiduMap.clear();
                    myPoiOverlay.setData(res);
                    // From now on marker clicks go to this overlay's onPoiClick, replacing the
                    // nearby overlay's listener.
                    mBaiduMap.setOnMarkerClickListener(myPoiOverlay);
                    myPoiOverlay.addToMap();
                    myPoiOverlay.zoomToSpan();
                    // The count checked is the filtered one, since res was rewritten above.
                    if (res.getAllSuggestions().size() == 0) {
                        Toast.makeText(MapActivity.this, "没有找到您的小区.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MapActivity.this, "搜索到您相关的小区，请选择", Toast.LENGTH_SHORT).show();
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
            public void onGetPoiDetailResult(final PoiDetailResult poiDetailResult) {
                // Closes the "获取地址详情" dialog whether or not the lookup succeeded.
                stopLoadingDialog();
                // A failed lookup has no location to return, so the user stays here.
                if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR
                        || poiDetailResult.getLocation() == null) {
                    return;
                }
                SystemDialogUtils.showDialogWithDefine(MapActivity.this, poiDetailResult.getName() + "",
                        "地址：" + poiDetailResult.getAddress() + "\n是否确定选择" + poiDetailResult.getName() + "?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a null community, gotoRegisterMainPage builds the result
                                // from these details, and the check above guarantees a non-null
                                // location for its lat and lng.
                                gotoRegisterMainPage(poiDetailResult, null);
                                dialog.cancel();
                            }
                        });
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        });
    }

    /***
     * 初始化列表
     */
    private void initCommList() {
        pullMenu = (ImageView) findViewById(R.id.pullMenu);
        locationCell = findViewById(R.id.locationCell);
        locationList = (ListView) findViewById(R.id.locationList);
        // The adapter holds the same list instance that the search and nearby handlers edit in
        // place, so the field must never be reassigned.
        locationAdapter = new LocationAdapter(this, listCommunityData);
        locationList.setAdapter(locationAdapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a uid go through the detail lookup and its dialog; rows without one
                // are confirmed directly with their stored data.
                if (!StringUtil.isEmpty(listCommunityData.get(position).getUid())) {
                    getPoiDetail(listCommunityData.get(position).getUid());
                } else {
                    gotoNormal(listCommunityData.get(position));
                }
            }
        });
        pullMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also checks the parents' visibility, so the cell is made visible
                // whenever it is not actually on screen.
                if (locationCell.isShown()) {
                    locationCell.setVisibility(View.GONE);
                    pullMenu.setImageResource(R.mipmap.more_pull);
                } else {
                    locationCell.setVisibility(View.VISIBLE);
                    pullMenu.setImageResource(R.mipmap.pull_menu);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Once removed, no further fixes reach this activity until onRestart registers the
        // listener again.
        try {
            if (mLocClient != null && myListener != null) {
                mLocClient.unRegisterLocationListener(myListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Undoes the unregister in onStop; unlike onStop this does not check mLocClient or
        // myListener for null.
        mLocClient.registerLocationListener(myListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and releases both searches and the map view when the activity
        // ends.
        mLocClient.stop();
        poiSearch.destroy();
        mSuggestionSearch.destroy();
        mapView.onDestroy();
    }

    /**
     * Measuring with UNSPECIFIED specs lets the view take its natural size, laying it out at the
     * origin gives it bounds, and the drawing cache is then rendered as the bitmap; destroying the
     * old cache first keeps a stale image from being returned.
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

    /***
     * 根据百度地图的uid，获取详情接口
     * @param uid
     */
    private void getPoiDetail(String uid) {
        // The answer comes back in onGetPoiDetailResult, which closes this dialog.
        showLoadingBackDialogView(this, "获取地址详情...");
        poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(uid));
    }

    /***
     * 点击后直接选择
     * @param communityBo
     */
    private void gotoNormal(final CommunityBo communityBo) {
        // On confirm the stored CommunityBo is returned unchanged; cancelling leaves the user on
        // the map.
        SystemDialogUtils.showDialogWithDefine(MapActivity.this, communityBo.getCommunityName() + "",
                "地址：" + communityBo.getLocation() + "\n是否确定选择" + communityBo.getCommunityName() + "?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoRegisterMainPage(null, communityBo);
                        dialog.cancel();
                    }
                });
    }

    /***
     * 点击完后返回Register
     */
    private void gotoRegisterMainPage(PoiDetailResult poiDetail, CommunityBo community) {
        Intent intent = new Intent();
        // Exactly one argument is expected to be non-null; a stored community wins, otherwise the
        // detail result is copied into a new CommunityBo.
        if (community != null) {
            intent.putExtra("community", community);
        } else {
            CommunityBo communityBo = new CommunityBo();
            communityBo.setCommunityName(poiDetail.getName());
            // Coordinates are stored as text, e.g. a latitude of 39.915 becomes "39.915".
            communityBo.setLat(poiDetail.getLocation().latitude + "");
            communityBo.setLng(poiDetail.getLocation().longitude + "");
            communityBo.setLocation(poiDetail.getAddress());
            intent.putExtra("community", communityBo);
        }

        // The caller receives the chosen community under the "community" extra with result code
        // resultOK.
        setResult(IntentResultCode.resultOK, intent);
        finish();
    }

    /**
     * 定位SDK监听函数，主要是根据百度定位的经纬度，找到附近的小区
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            // An error result (no position yet) is skipped, so a later valid fix still counts as
            // the first.
            if (location == null || mapView == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation))
                return;
            // Built for every valid fix, but only the first fix applies it to the map.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            if (isFirstLoc) {
                mBaiduMap.setMyLocationData(locData);
                // May be null if the fix has no address, in which case searches go out without a
                // city.
                city = location.getCity();
                isFirstLoc = false;

                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();

                // Zoom level 18 centres closely on the user's position.
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));

                //开始去后台接口获取小区列表，并显示在地图上
                getNearByCommunity(ll);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public void getNearByCommunity(LatLng ll) {
        ArrayList<BasicNameValuePair> paras = new ArrayList<>();
        // Coordinates and paging values are sent as text form parameters.
        paras.add(new BasicNameValuePair("lat", ll.latitude + ""));
        paras.add(new BasicNameValuePair("lng", ll.longitude + ""));
        paras.add(new BasicNameValuePair("pageNo", pageNo + ""));
        paras.add(new BasicNameValuePair("pageSize", pageSize + ""));
        // Task number 6 is the one updateUI matches, and this activity is passed as the receiver
        // of the reply.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerCommunityData.class, 6, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getNearByCommunity(),
                paras, null, this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> result) {
        // Runs for any task, so it also closes the "正在定位" dialog shown in onCreate.
        stopLoadingDialog();
        switch (taskNo) {
            case 6: {
                // A search made before this reply keeps its own list and markers.
                if (!StringUtil.isEmpty(keyword)) {
                    break;
                }
                ServerResponse<ServerCommunityData> userDataServerResponse = (ServerResponse<ServerCommunityData>) result;
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
                    // A null or empty list only hides the list cell; markers already on the map
                    // are not cleared.
                    if (userDataServerResponse.getData().getCommunityList() != null && userDataServerResponse.getData().getCommunityList().size() > 0) {
                        //地图上显示附近的小区,采用和百度地图搜索中一样的标记点
                        MyNormarPoiOverlay myPoiOverlay = new MyNormarPoiOverlay(mBaiduMap);
                        myPoiOverlay.setData(userDataServerResponse.getData().getCommunityList());
                        listCommunityData.clear();
                        listCommunityData.addAll(userDataServerResponse.getData().getCommunityList());
                        locationAdapter.notifyDataSetChanged();
                        mBaiduMap.setOnMarkerClickListener(myPoiOverlay);
                        myPoiOverlay.addToMap();
                        myPoiOverlay.zoomToSpan();//缩放地图，使所有点都显示在地图上
                        Toast.makeText(this, "请选择您所属小区，如果没有找到请搜索", Toast.LENGTH_LONG).show();
                        locationCell.setVisibility(View.VISIBLE);
                        pullMenu.setImageResource(R.mipmap.pull_menu);
                    } else {
                        locationCell.setVisibility(View.GONE);
                        pullMenu.setImageResource(R.mipmap.more_pull);
                    }
                } else {
                    // A status other than "success" shows the server's error message and leaves
                    // the list and map as they are.
                    SystemDialogUtils.showErr(this, userDataServerResponse.getErrorMessage());
                }
            }
            break;

        }
    }

    /***
     * 点击地图覆盖物反馈(搜索附近关联的)
     */
    class MyPoiOverlay extends SuggestPoiOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            // The index refers to the suggestions of the result handed to setData, which the
            // search listener filtered to match the list.
            SuggestionResult.SuggestionInfo poi = this.getPoiResult().getAllSuggestions().get(index);
            getPoiDetail(poi.uid);
            return true;
        }
    }

    /***
     * 点击地图覆盖物反馈(附近接口)
     */
    class MyNormarPoiOverlay extends NomalPoiOverlay {
        public MyNormarPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            // The index refers to the community list handed to setData from the nearby reply.
            CommunityBo communityBo = this.getCommunityBoList().get(index);
            gotoNormal(communityBo);
            return true;
        }
    }
}

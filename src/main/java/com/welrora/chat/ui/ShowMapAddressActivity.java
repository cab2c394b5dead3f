/*
 * Shows one place on a Baidu map, taken from the launching Intent's "location", "lat" and "lng"
 * string extras. When both coordinates are present, a marker is drawn at that point and the map
 * animates there at zoom 15. The marker's icon is a layout holding the place name, rendered to a
 * bitmap. When either coordinate is missing, a LocationClient starts polling the device position
 * instead, and its listener centres the map at zoom 18 on the first valid fix only. onDestroy
 * stops the client, if one was started, and releases the map view.
 */
package com.welrora.chat.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welrora.chat.R;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.utils.mapoverlayutil.SuggestPoiOverlay;
import com.garrobex.xutils3lib.tools.StringUtil;

public class ShowMapAddressActivity extends WelroraBaseActivity implements
		View.OnClickListener {
	private ImageView searchBtn;
	private MapView mapView;
	private EditText inputCommunity;
	private TextView title;
	private BaiduMap mBaiduMap;
	/**
	 * Name shown both in the title and on the marker; it, lat and lng stay null when the Intent
	 * lacks the extra.
	 */
	private String location;
	private String lat;
	private String lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_location_map);
		try {
			location = getIntent().getStringExtra("location");
			lat = getIntent().getStringExtra("lat");
			lng = getIntent().getStringExtra("lng");
		} catch (Exception e) {
		}
		// initMapView reads location, lat and lng, so the extras must be read before it runs.
		initSearchView();
		initMapView();
	}

	/**
	 * 初始化搜索部分
	 */
	private void initSearchView() {
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		inputCommunity = (EditText) findViewById(R.id.inputCommunity);

	}

	/**
	 * 初始化地图
	 */
	private void initMapView() {
		// 初始化导航title
		title = (TextView) findViewById(R.id.title);

		// 显示左侧按钮
		findViewById(R.id.leftLogo).setVisibility(View.VISIBLE);
		findViewById(R.id.leftLogo).setOnClickListener(this);

		// 不显示右侧按钮
		findViewById(R.id.rightLogo).setVisibility(View.GONE);

		mapView = (MapView) findViewById(R.id.bmapView);
		// 获取地图管理器
		mBaiduMap = mapView.getMap();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		title.setText(location);

		// 如果不存在数据，则将地图移动到当前的位置
		initLocationData();
	}

	/**
	 * Set to false after the first valid fix, because the one-second scan span keeps delivering
	 * positions and only the first should move the camera.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	public MyLocationListenner myListener;
	private LocationClient mLocClient;

	/**
	 * 重新定位当前的地址
	 */
	private void initCurLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fresh position about every 1000 ms until onDestroy calls stop.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 初始化地图数据
	 */
	private void initLocationData() {
		// Both coordinates are needed to place a marker; if either is empty, the device's own
		// position is shown instead.
		if (!StringUtil.isEmpty(lat) && !StringUtil.isEmpty(lng)) {
			LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			// The marker icon is the map_pop layout with its markerTitle text set to the place
			// name, turned into a bitmap by getBitmapFromView.
			LayoutInflater factory = LayoutInflater.from(WelroraApplication.getInstance()
					.getApplicationContext());
			View eventView = factory.inflate(R.layout.map_pop, null);
			TextView tv = (TextView) eventView.findViewById(R.id.markerTitle);
			tv.setText(location);
			Bitmap bp = getBitmapFromView(eventView);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bp);
			OverlayOptions markerOption = new MarkerOptions().position(point)
					.icon(bitmap);
			mBaiduMap.addOverlay(markerOption);
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(point).zoom(15.0f);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
		} else {
			// 其他情况，就重新定位下
			initCurLocation();
		}
	}

	/**
	 * 定义一个view显示成图片
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Clears any earlier cache so the bitmap reflects the text just set.
		view.destroyDrawingCache();
		// The view is never attached to a window, so it is measured with UNSPECIFIED specs to get
		// its natural size and then laid out at that size from the origin.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		// Returns the view's drawing cache bitmap, built from the layout above.
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocClient exists only when initCurLocation ran, that is, when coordinates were missing.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftLogo:
			finish();
			break;
		}

	}

	class MyPoiOverlay extends SuggestPoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			return true;
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		public void onReceivePoi(BDLocation poiLocation) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			// An error result (no position yet) is skipped, so the first valid fix still centres the map.
			if (location == null || mapView == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation))
				return;
			// Accuracy comes from the fix radius; direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// Only the first valid fix feeds the my-location layer and moves the camera; later
			// fixes build locData and then leave the map unchanged.
			if (isFirstLoc) {
				mBaiduMap.setMyLocationData(locData);
				city = location.getCity();
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
						.build()));
			}
		}
	}

	private String city;

}

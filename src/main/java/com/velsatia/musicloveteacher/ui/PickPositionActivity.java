/*
 * Map screen for picking a location and returning it to the caller. initData sets up the Baidu
 * map, a location request that centers the map on the device, and a GeoCoder. A map tap shows an
 * InfoWindow button at that point. Tapping the button stores the point and starts a reverse
 * geocode, and the geocode callback writes latitude, longitude, address and city into the
 * launching Intent and finishes with result code 18. setListener uses positionMap and mSearch from
 * initData, so it must run after initData.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PickPositionActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.img_title_left_02)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_02)
	private TextView txtTitle;
	@ViewInject(R.id.bmap_pick_position)
	private MapView positionMapView;
	private BaiduMap positionMap;
	private InfoWindow mInfoWindow;
	/**
	 * Set only when the InfoWindow button is tapped, just before the reverse geocode starts, and
	 * read in the geocode callback.
	 */
	private LatLng selectPosition;
	/**
	 * The launching Intent, reused as the result Intent, so any extras the caller put in come back
	 * along with the location.
	 */
	private Intent mapIntent;

	// 持有实例，并在后期释放资源
	LocationClient mLocClient;
	// 地理信息查询
    GeoCoder mSearch = null;
	/**
	 * Lets only the first location fix move the map camera.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_pick_position);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText("位置选取");
		mapIntent = getIntent();

		positionMap = positionMapView.getMap();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(8);
		positionMap.animateMapStatus(mapStatusUpdate);
		// 开启定位图层
		positionMap.setMyLocationEnabled(true);
		// 启动定位
		mLocClient = new LocationClient(this);
		mSearch = GeoCoder.newInstance();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// Asks for coordinates as bd09ll latitude and longitude, the type the Baidu map uses for
		// LatLng.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms, but the listener stops the client once it receives a
		// location.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		// 为地图添加点击事件
		positionMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// 创建InfoWindow展示的view
				// 点击弹出提示框 提示是否设置当前位置
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.map_hint_bg);
				button.setText("设为当前位置");
				// Copied into a final local so the anonymous listener keeps this tap's point; each
				// tap builds a new window and listener.
				final LatLng select = point;

				// 定义用于响应点击的监听器
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						// position  纬度   latitude 经度   longitude
						// 确定位置
						selectPosition = select;
			            // 反Geo搜索
			            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
			                    .location(select));
						// 销毁InfoWindow
						positionMap.hideInfoWindow();
					}
				};
				// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), point, -47, listener);
				// 显示InfoWindow

				positionMap.showInfoWindow(mInfoWindow);
			}
		});
		// 注册反向地理位置回调监听
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// When the geocode fails or returns no result, these stay empty strings and the
				// caller still gets the coordinates.
				String address = "";
				String city = "";
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// 地址信息
					address = result.getAddress();
					city = result.getAddressDetail().city ;
				} 
				// 将位置信息传递给上个页面，结束当前页面并销毁视图
				mapIntent.putExtra("latitude", selectPosition.latitude);
				mapIntent.putExtra("longitude", selectPosition.longitude);
				mapIntent.putExtra("address", address);
				mapIntent.putExtra("city", city);
				// The caller must check for result code 18; the back button finishes without
				// calling setResult.
				setResult(18, mapIntent);
				finish();
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}
		});
	}

	@Override
	protected void setMoreAction() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_02:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
		// 关闭定位图层
		positionMap.setMyLocationEnabled(false);
		// MapView needs the activity lifecycle passed on to it; onResume and onPause below do the
		// same.
		positionMapView.onDestroy();
		positionMap = null;
		// 销毁搜索对象
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		positionMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		positionMapView.onPause();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || positionMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			// Every fix updates the my-location marker with its accuracy radius and coordinates.
			positionMap.setMyLocationData(locData);
			// Only the first fix moves the map to the device's position. The client is then
			// stopped below after each fix it delivers.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				positionMap.animateMapStatus(u);
			}
			// 获取到位置后停止定位
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}

// Stand-in for the Baidu map SDK's BaiduMap, the map renderer's controller (no registry serves the
// SDK). It keeps the centre and zoom, turns a tap on its MapView into a point near the centre for
// the click listener, and shows an info window's view on the MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	/** Degrees per pixel at zoom 12; each zoom level halves it. */
	private static final double DEGREES_PER_PIXEL = 0.0002;
	private final MapView mapView;
	private LatLng center = new LatLng(39.915, 116.404);
	private float zoom = 4;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapClickListener onMapClickListener;
	private View infoWindowView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		zoom = Math.max(3, Math.min(21, zoom + update.zoomBy));
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			myLocationData = data;
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		infoWindowView = window.descriptor.view;
		infoWindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.listener.onInfoWindowClick();
			}
		});
		// The view is centred on the map and the window's position is ignored, unlike the real
		// SDK, which draws the window over that point.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.bottomMargin = -window.yOffset;
		mapView.addView(infoWindowView, params);
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
			infoWindowView = null;
		}
	}

	/** A tap at (x, y) on a map of that size: the point that far from the centre. */
	void onTap(float x, float y, int width, int height) {
		if (onMapClickListener == null) {
			return;
		}
		double degrees = DEGREES_PER_PIXEL * Math.pow(2, 12 - zoom);
		onMapClickListener.onMapClick(new LatLng(center.latitude - (y - height / 2f) * degrees,
				center.longitude + (x - width / 2f) * degrees));
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}

// Stand-in for the Baidu search SDK's GeoCoder, which asks a geocoding server (no registry serves
// the SDK). A reverse query is answered on the main thread from the small list of cities below,
// those that the app's area database holds: the nearest city within 100 km gives the city and an
// address made of it and the point; farther from all of them the result is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
	private static final double MAX_DISTANCE_KM = 100;
	/** name, latitude, longitude */
	private static final Object[][] CITIES = {
			{ "青岛市", 36.067, 120.383 },
			{ "济南市", 36.651, 117.120 },
			{ "烟台市", 37.464, 121.448 },
			{ "潍坊市", 36.707, 119.162 } };
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		String nearest = null;
		double best = MAX_DISTANCE_KM;
		for (Object[] city : CITIES) {
			double distance = distanceKm(point.latitude, point.longitude, (Double) city[1], (Double) city[2]);
			if (distance <= best) {
				best = distance;
				nearest = (String) city[0];
			}
		}
		final ReverseGeoCodeResult result = nearest == null
				? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null)
				: new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, String.format(Locale.US,
						"%s(%.5f, %.5f)", nearest, point.latitude, point.longitude), nearest);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

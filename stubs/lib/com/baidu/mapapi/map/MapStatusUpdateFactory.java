// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (no registry serves the SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomBy(float amount) {
		return new MapStatusUpdate(null, amount);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, 0);
	}
}

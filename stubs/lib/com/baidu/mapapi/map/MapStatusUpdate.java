// Stand-in for the Baidu map SDK's MapStatusUpdate (no registry serves the SDK): a new centre or
// a zoom step.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final float zoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}
}

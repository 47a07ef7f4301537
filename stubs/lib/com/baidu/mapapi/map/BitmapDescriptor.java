// Stand-in for the Baidu map SDK's BitmapDescriptor (no registry serves the SDK): the stand-in
// map shows the view itself rather than a bitmap of it.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}
}

/*
 * An ImageView built in code that scales its image to fit inside the view, keeping its proportions
 * and centring it.
 */
package com.velsatia.frame.views.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 全屏查看的图片，按比例居中显示
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}

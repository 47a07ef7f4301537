/*
 * A ViewPager subclass with only the layout constructor, so it is built by inflation.
 */
package com.velsatia.musicloveteacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的分页控件
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * A list that grows a header as the user drags down from the top; when released past a fixed
 * height, it asks its listener to refresh. A tap on the optional footer asks the listener to load
 * more. onTouchEvent feeds vertical movement into setHeaderHeight, which also chooses the header
 * hint text. The refreshing and loadingMore flags block repeated requests until the owner calls
 * stopRefresh or stopLoadMore after its data arrives.
 */
package com.velsatia.frame.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatia.musicloveteacher.R;

/**
 * 下拉刷新、点击底部加载更多的列表。在顶部下拉超过头部高度后松开即刷新，点击底部即加载更多；
 * 数据返回后调用 stopRefresh、stopLoadMore 复原。
 */
public class XListView extends ListView {

	/** 下拉距离与头部露出高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private final View headerContent;
	private final TextView headerHint;
	/**
	 * 60 dp in pixels, so 120 pixels on a screen with density 2.0; this is the height the header
	 * must reach to trigger a refresh, and the height it holds while refreshing.
	 */
	private final int refreshHeight;
	private final View footerView;
	private final TextView footerHint;

	private IXListViewListener listener;
	/**
	 * Raw Y of the last touch in the current gesture, reset to -1 when the gesture ends; each move
	 * measures its distance from this value.
	 */
	private float lastY = -1;
	/**
	 * Current visible header height in pixels; setHeaderHeight clamps it so it is never negative.
	 */
	private int headerHeight = 0;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean pullLoadEnable = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed and is added as not selectable, so it never acts as a list
		// item.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** 是否显示底部的加载更多 */
	public void setPullLoadEnable(boolean enable) {
		// Comparing with the current flag stops the footer from being added twice or removed when
		// it is absent.
		if (enable && !pullLoadEnable) {
			addFooterView(footerView, null, false);
		} else if (!enable && pullLoadEnable) {
			removeFooterView(footerView);
		}
		pullLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header only changes when no refresh is running, the first item is visible, and
			// the header is already open or the finger moves down; an upward move on an open
			// header shrinks it. Returning true consumes the event, so the list does not scroll at
			// the same time.
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RADIO));
				return true;
			}
			break;
		// Any other action, such as up or cancel, ends the gesture. A header at or past
		// refreshHeight snaps to that height and triggers onRefresh; a shorter header collapses.
		default:
			lastY = -1;
			if (!refreshing && headerHeight > 0) {
				// With no listener set, the header collapses even when pulled far enough, so the
				// refreshing state never begins.
				if (headerHeight >= refreshHeight && listener != null) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(refreshHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// loadingMore stays true until stopLoadMore is called, so extra taps on the footer are
		// ignored.
		if (!loadingMore && listener != null) {
			loadingMore = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		// While refreshing, the loading hint set on release is kept; otherwise the hint switches
		// to ready once the height reaches refreshHeight.
		if (!refreshing) {
			headerHint.setText(headerHeight >= refreshHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Setting the content view's layout height and requesting a layout is what makes the
		// header visibly grow or shrink.
		headerContent.getLayoutParams().height = headerHeight;
		headerContent.requestLayout();
	}

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}

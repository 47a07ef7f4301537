/*
 * Shows a paged list of news items for the area code passed in the launching intent, split into
 * three categories that the user picks by tab. initData builds the list and adapter and fetches
 * page one. Tab clicks, pull-to-refresh and load-more only change pageIndex, isMore and
 * currentItem and then call getNewsData. Its callback either replaces the shared list or appends
 * to it, depending on isMore. Tapping a row opens WebContentActivity with that item's title and
 * detail link.
 */
package com.velsatia.musicloveteacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.views.XListView;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.adapter.NewsListAdapter;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.News;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Category codes sent as the type query parameter and also handed to the adapter; currentItem
	 * always holds one of these three.
	 */
	private static final int				ITEM_READER_INDEX	= 0;
	private static final int				ITEM_SHOWS_INDEX	= 1;
	private static final int				ITEM_ACTIVITY_INDEX	= 2;
	private HttpUtils						hu;
	private RequestParams					params;

	/**
	 * 1-based page number sent to the server: reset to 1 on refresh or tab change, increased on
	 * load-more, and rolled back if that load fails.
	 */
	private int								pageIndex			= 1;
	private static final int				pageSize			= 15;
	/**
	 * The screen opens on the activity category, so its tab must be the one marked as selected in
	 * the layout.
	 */
	private int currentItem				= ITEM_ACTIVITY_INDEX;

	@ViewInject(R.id.txt_title_center_02)
	private TextView						txtTitle;					// 标题
	@ViewInject(R.id.img_title_left_02)
	private ImageView						btnBack;					// 返回
	@ViewInject(R.id.xlv_news_list)
	private XListView						xlvNews;
	private NewsListAdapter					adapter;
	private String							newsUrl;
	private List<News>						list;
	/**
	 * True only while the pending request is a load-more, so its rows are appended; refresh and
	 * tab switches reset it to false so the response replaces the list.
	 */
	private boolean							isMore				= false;
	private CustomProgressDialog			mDialog;
	private long currentAreaCode;

	// tabs
	@ViewInject(R.id.tab_news_reader)
	private RelativeLayout					rlReader;
	@ViewInject(R.id.tab_news_stars)
	private RelativeLayout					rlStars;
	@ViewInject(R.id.tab_news_activity)
	private RelativeLayout					rlActivity;
	@ViewInject(R.id.img_label_news_tab_reader)
	private ImageView						imgNewsReader;
	@ViewInject(R.id.img_label_news_tab_stars)
	private ImageView						imgNewsStars;
	@ViewInject(R.id.img_label_news_tab_activity)
	private ImageView						imgNewsActivity;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_news_list);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("青岛乐讯");
		btnBack.setVisibility(View.VISIBLE);
		// Falls back to the fixed default code when the intent carries no areacode extra.
		currentAreaCode = getIntent().getLongExtra("areacode", 37020000);
		hu = new HttpUtils();
		// Uses the application's shared cookie store, so these requests carry the same session
		// cookies as the rest of the app.
		hu.configCookieStore(BaseApplication.getCookies());

		newsUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Information/GetInformations.aspx";

		list = new ArrayList<News>();
		adapter = new NewsListAdapter(this, list);
		// The adapter is told the category before any rows arrive, so the first page is drawn with
		// the matching row layout.
		adapter.setType(currentItem);
		xlvNews.setAdapter(adapter);
		xlvNews.setXListViewListener(xListViewListener);
		xlvNews.setPullLoadEnable(true);
		mDialog = CustomProgressDialog.createDialog(this, false);
		// The progress dialog is shown here and on tab switches but not for pull gestures; the
		// callbacks dismiss it only if it is showing.
		mDialog.show();
		getNewsData();

	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);

		rlActivity.setOnClickListener(this);
		rlStars.setOnClickListener(this);
		rlReader.setOnClickListener(this);

		xlvNews.setOnItemClickListener(this);
	}

	@Override
	protected void setMoreAction() {
	}

	private void getNewsData() {
		// A fresh RequestParams on each call keeps query parameters from piling up across
		// requests.
		params = new RequestParams();
		params.addQueryStringParameter("areaCode", String.valueOf(currentAreaCode));
		params.addQueryStringParameter("appType", "1");
		params.addQueryStringParameter("type", String.valueOf(currentItem));
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		params.addQueryStringParameter("pageIndex", String.valueOf(pageIndex));
		hu.send(HttpRequest.HttpMethod.GET, newsUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both indicators are stopped on every response, so whichever one the gesture
				// started is closed.
				xlvNews.stopRefresh();
				xlvNews.stopLoadMore();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println("result->" + result);
				Gson gson = new Gson();
				Type type = new TypeToken<MessageDataBean<List<News>>>() {
				}.getType();
				MessageDataBean<List<News>> message = gson.fromJson(result, type);
				if (message.isSuccess()) {
					List<News> news = message.getData();
					// Example: load-more after page 1 sets pageIndex to 2 and isMore to true, so
					// up to 15 new rows are added after the first 15.
					if (!isMore) {
						list.clear();
					}
					list.addAll(news);
					adapter.notifyDataSetChanged();
				} else {
					// A first-page response without success clears the old rows, so a new tab
					// never shows the previous category's items; on load-more the existing rows
					// stay.
					if (!isMore) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					showShortToast("没有更多数据！");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("err->" + msg);
				xlvNews.stopRefresh();
				xlvNews.stopLoadMore();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Example: load-more moves pageIndex from 2 to 3; if that request fails it drops
				// back to 2, so the next load-more asks for page 3 again.
				if (isMore) {// 加载失败，下次仍加载这一页
					pageIndex--;
				}
				showShortToast("网络异常，请稍候再试！");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is looked up by the adapter id, not the position argument.
		News news = list.get((int) id);
		Bundle bundle = new Bundle();
		bundle.putString("title", news.getTitle());
		bundle.putString("url", news.getDetailLink());
		startActivity(WebContentActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_news_activity:
			// Tapping the tab already selected does nothing and sends no request.
			if (currentItem != ITEM_ACTIVITY_INDEX) {
				currentItem = ITEM_ACTIVITY_INDEX;
				imgNewsActivity.setVisibility(View.VISIBLE);
				imgNewsStars.setVisibility(View.GONE);
				imgNewsReader.setVisibility(View.GONE);
				isMore = false;
				pageIndex = 1;
				adapter.setType(currentItem);
				mDialog.show();
				getNewsData();
			}
			break;
		case R.id.tab_news_stars:
			if (currentItem != ITEM_SHOWS_INDEX) {
				currentItem = ITEM_SHOWS_INDEX;
				imgNewsActivity.setVisibility(View.GONE);
				imgNewsStars.setVisibility(View.VISIBLE);
				imgNewsReader.setVisibility(View.GONE);
				isMore = false;
				pageIndex = 1;
				adapter.setType(currentItem);
				mDialog.show();
				getNewsData();
			}
			break;
		case R.id.tab_news_reader:
			if (currentItem != ITEM_READER_INDEX) {
				currentItem = ITEM_READER_INDEX;
				imgNewsActivity.setVisibility(View.GONE);
				imgNewsStars.setVisibility(View.GONE);
				imgNewsReader.setVisibility(View.VISIBLE);
				isMore = false;
				pageIndex = 1;
				adapter.setType(currentItem);
				mDialog.show();
				getNewsData();
			}
			break;
		case R.id.img_title_left_02:
			finish();
			break;
		default:
			break;
		}

	}

	// xlist listener
	private XListView.IXListViewListener	xListViewListener	= new XListView.IXListViewListener() {

														@Override
														public void onRefresh() {
															pageIndex = 1;
															isMore = false;
															getNewsData();
														}

														@Override
														public void onLoadMore() {
															pageIndex++;
															isMore = true;
															getNewsData();// 获取后续数据
														}
													};
}

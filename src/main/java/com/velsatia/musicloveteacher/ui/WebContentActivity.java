/*
 * Opens the page named by the "url" extra in an in-app WebView, with the "title" extra in the
 * header. The back image finishes the activity.
 */
package com.velsatia.musicloveteacher.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebContentActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;
	@ViewInject(R.id.wv_web_content)
	private WebView wvContent;
	
	private Bundle bundle;
	private String title;
	private String url;
	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_web_content);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.GONE);
		// Both "title" and "url" are read from the launch extras. An empty url skips loading,
		// leaving a blank page.
		bundle = getIntent().getExtras();
		title = bundle.getString("title");
		url = bundle.getString("url");
		txtTitle.setText(title);
		// JavaScript is enabled so scripted pages work.
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app. Empty links are ignored.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回值是true的时候控制网页在WebView中去打开，如果为false调用系统浏览器
				// 如果想要控制webview在本地 return true 就好了
				if (!url.equals("")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		if (!url.equals("")) {
			wvContent.loadUrl(url);
		}
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			finish();
			break;
		default:
			break;
		}
	}

}

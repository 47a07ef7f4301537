/*
 * Shows the "more" menu with three entries and a back button. About us and the service agreement
 * both open WebContentActivity with a Bundle holding a "title" and a "url" that points into the
 * app's bundled assets, while feedback opens FeedBackActivity. Views come from the @ViewInject
 * annotations injected in initViews, which initData and setListener rely on.
 */
package com.velsatia.musicloveteacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_title_left_02) private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_02) private TextView txtTitle;
	
	@ViewInject(R.id.rl_more_about_us) private RelativeLayout rlAboutUs;
	@ViewInject(R.id.rl_more_protocol) private RelativeLayout rlProtocol;
	@ViewInject(R.id.rl_more_feedback) private RelativeLayout rlFeedBack;
	
	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_more);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("更多");
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
		rlProtocol.setOnClickListener(this);
		rlFeedBack.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_02:
			finish();
			break;
		case R.id.rl_more_about_us:
			// The Bundle keys "title" and "url" are what WebContentActivity is given; the
			// agreement entry below is passed the same way with its own title and asset page.
			Bundle abBundle=new Bundle();
			abBundle.putString("title", "关于我们");
			abBundle.putString("url", "file:///android_asset/about_us.html");//本地assets目录下的文件使用file:///android_asset/前缀
			startActivity(WebContentActivity.class,abBundle);
			break;
		case R.id.rl_more_protocol:
			Bundle pBundle=new Bundle();
			pBundle.putString("title", "服务协议");
			pBundle.putString("url", "file:///android_asset/articles_of_agreement.html");
			startActivity(WebContentActivity.class,pBundle);
			break;
		case R.id.rl_more_feedback:
			startActivity(FeedBackActivity.class);
			break;
		default:
			break;
		}
	}
	
	
}

/*
 * Lets the user send feedback text and an optional contact. The setup hooks register the screen
 * with AppManager, inject the views, then build one HttpUtils client on the shared cookie store
 * along with a progress dialog. Submitting checks that the content is not blank, posts both
 * fields, and keeps the dialog up until the reply arrives. It then shows the server's message and
 * closes the screen only on success.
 */
package com.velsatia.musicloveteacher.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.utils.FormatUtils;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_title_left_02) private ImageView btnBack;//返回
	@ViewInject(R.id.txt_title_center_02) private TextView txtTitle;//标题
	@ViewInject(R.id.et_feed_back) private EditText etContent;//反馈内容
	@ViewInject(R.id.et_feed_back_contact) private EditText etContact;//联系方式
	@ViewInject(R.id.btn_feedback_submit) private Button btnSubmit;//提交

	private HttpUtils hu;
	private CustomProgressDialog mDialog;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_feed_back);
	}

	@Override
	protected void initViews() {
		// Injection fills the @ViewInject fields from the layout, so it must run after
		// setContentView and before initData uses txtTitle.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("意见反馈");
		hu = new HttpUtils();
		// The shared cookie store means the feedback goes out with the same cookies as the app's
		// other requests.
		hu.configCookieStore(BaseApplication.getCookies());
		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's back image closes the screen without sending anything.
		case R.id.img_title_left_02:
			finish();
			break;
		case R.id.btn_feedback_submit:
			// Blank or spaces-only content stops here with a toast, and no request is sent.
			if (FormatUtils.isNull(etContent)) {
				showShortToast("请输入反馈内容！");
				break;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("Content", etContent.getText().toString().trim());
			// The contact is optional; an empty string is still sent.
			params.addBodyParameter("Contact", etContact.getText().toString().trim());
			// Shown before sending and dismissed in both callbacks.
			mDialog.show();
			hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST
					+ ":8011/MobileClient_2/Feedback/AddFeedback.aspx", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The isShowing check avoids dismissing a dialog that is already gone.
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					String result = responseInfo.result;
					System.out.println("result->" + result);
					// A raw MessageDataBean is enough because only Success and Message are read.
					MessageDataBean message = new Gson().fromJson(result, MessageDataBean.class);
					showShortToast(message.getMessage());
					// A failed reply keeps the screen open with the typed text, so the user can
					// edit and send again.
					if (message.isSuccess()) {
						finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					System.out.println("err->" + msg);
					// A network error shows a fixed message and leaves both fields as typed.
					showShortToast("网络异常，请稍候再试！");
				}
			});
			break;
		default:
			break;
		}
	}
}

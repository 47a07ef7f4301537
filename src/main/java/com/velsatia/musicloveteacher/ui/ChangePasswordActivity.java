/*
 * Password-change screen. The right-hand title text serves as the submit button. On click, the
 * three fields are read into strings and checked by checkData, which also shows a toast and moves
 * focus to the first bad field. If the check passes, the user id, new password and old password
 * are POSTed as body parameters. The server's message is shown as a toast, and the screen closes
 * only when the server reports success. The request sends the application's shared cookies and
 * never uses a cached response.
 */
package com.velsatia.musicloveteacher.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.et_old_password)
	private EditText etOldPassword;

	@ViewInject(R.id.et_new_password)
	private EditText etNewPassword;

	@ViewInject(R.id.et_new_passwoed_again)
	private EditText etNewPassword2;

	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;

	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;

	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;

	private String oldPasswd;
	private String newPasswd;
	private String newPasswd2;

	private HttpUtils hu;
	private BaseApplication app;
	private String changePasswdUrl;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_change_password);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		// The right-hand title view is restyled to act as the "完成" submit button.
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setBackgroundResource(R.drawable.btn_login_regist_full);
		txtRight.setText("完成");
		txtRight.setTextColor(Color.WHITE);
		txtTitle.setText("修改密码");

		app = BaseApplication.getInstance();
		hu = new HttpUtils();
		// Sends the application's stored cookies with the password request.
		hu.configCookieStore(BaseApplication.getCookies());
		hu.configCurrentHttpCacheExpiry(0);
		changePasswdUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Account/ResetPassword.aspx";
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		txtRight.setOnClickListener(this);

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
		case R.id.txt_title_right_03:
			// The fields are read at click time, so checkData always sees the current input.
			oldPasswd = etOldPassword.getText().toString();
			newPasswd = etNewPassword.getText().toString();
			newPasswd2 = etNewPassword2.getText().toString();
			if (checkData()) {
				RequestParams params = new RequestParams();
				// The user id comes from the stored login info, not from this screen.
				params.addBodyParameter("UserId", String.valueOf(BaseApplication.getLoginInfo().getUserId()));
				params.addBodyParameter("NewPassWord", newPasswd);
				params.addBodyParameter("OldPassword", oldPasswd);
				hu.send(HttpRequest.HttpMethod.POST, changePasswdUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								System.out.println("result->" + result);
								Gson gson = new Gson();
								Type type = new TypeToken<MessageDataBean>() {
								}.getType();
								MessageDataBean message = gson.fromJson(result, type);
								// The server message is shown on both outcomes; finish runs only
								// when the server reports success.
								showShortToast(message.getMessage());
								if (message.isSuccess()) {
									finish();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A network failure shows a generic retry toast and leaves the
								// entered fields in place.
								showShortToast("网络异常，请稍候再试！");
								System.out.println("err->" + msg);
							}
						});
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 校验数据
	 */
	private boolean checkData() {
		boolean result = false;
		// Checks run in order and the first failure wins. For example, old "a", new "b" and again
		// "c" pass the three empty checks, then fail the match check, so the mismatch toast
		// appears and focus moves to the third field. Only exactly empty input is rejected, so
		// whitespace-only input passes.
		if (oldPasswd.equals("")) {
			showShortToast("请输入原密码！");
			etOldPassword.requestFocus();
		} else if (newPasswd.equals("")) {
			showShortToast("请输入新密码！");
			etNewPassword.requestFocus();
		} else if (newPasswd2.equals("")) {
			showShortToast("请再次输入新密码！");
			etNewPassword2.requestFocus();
		} else if (!newPasswd.equals(newPasswd2)) {
			showShortToast("再次输入密码不一致！");
			etNewPassword2.requestFocus();
		} else {
			// The result becomes true only when all three fields are non-empty and both
			// new-password entries are equal.
			result = true;
		}
		return result;
	}

}

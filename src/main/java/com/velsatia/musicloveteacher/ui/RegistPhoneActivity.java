/*
 * Runs the teacher sign-up screen for a phone number. The get-code and register buttons each check
 * the form first, then send a form POST through post(). post() shows a progress dialog, decodes
 * the JSON reply with Gson and toasts the server's message. Only a successful registration moves
 * on: it hands the first returned LoginInfo to RegistInfoActivity and closes this screen. hu and
 * mDialog are made in initData, and post() relies on both when a click arrives.
 */
package com.velsatia.musicloveteacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.utils.FormatUtils;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.LoginInfo;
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

import java.lang.reflect.Type;
import java.util.List;

/**
 * 手机号注册：获取验证码，填写密码和验证码并同意服务协议后注册，然后完善教师资料
 */
public class RegistPhoneActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_title_left_03) private ImageView btnBack;//返回按钮
	@ViewInject(R.id.txt_title_center_03) private TextView txtTitle;//标题
	@ViewInject(R.id.txt_title_right_03) private TextView txtRight;

	@ViewInject(R.id.et_regist_phone) private EditText etPhone;//手机号
	@ViewInject(R.id.et_regist_passwd) private EditText etPassWord;//密码
	@ViewInject(R.id.et_regist_passwd_confirm) private EditText etPassWordConfirm;//确认密码
	@ViewInject(R.id.btn_regist_get_code) private Button btnGetCode;//获取验证码
	@ViewInject(R.id.et_regist_code) private EditText etCode;//验证码
	@ViewInject(R.id.cb_regist_protocol) private CheckBox cbProtocol;//同意服务协议
	@ViewInject(R.id.txt_server_protocol) private TextView txtProtocol;//服务协议
	@ViewInject(R.id.btn_regist_regist) private Button btnRegist;//注册按钮

	private HttpUtils hu;
	private CustomProgressDialog mDialog;

	@Override
	protected void initPreViewAction() {
		// Registers the screen with AppManager before its layout is built, so the manager also
		// tracks a screen that fails later in set-up.
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_regist_phone);
	}

	@Override
	protected void initViews() {
		// The @ViewInject fields stay null until this runs, and it can only find the ids once the
		// layout from setContentView is in place.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.GONE);
		txtTitle.setText("注册");
		hu = new HttpUtils();
		// Not cancelable, so the back key cannot close it; only the two callbacks in post()
		// dismiss it, one way or the other.
		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		txtProtocol.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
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
		// The code request sends only the trimmed phone as Mobile and passes isRegist false. A
		// success or failure from it only shows the server's message.
		case R.id.btn_regist_get_code:
			if (checkPhone()) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("Mobile", etPhone.getText().toString().trim());
				post("Account/SendVerifyCode.aspx", params, false);
			}
			break;
		case R.id.txt_server_protocol:
			Bundle pBundle = new Bundle();
			pBundle.putString("title", "服务协议");
			pBundle.putString("url", "file:///android_asset/articles_of_agreement.html");
			startActivity(WebContentActivity.class, pBundle);
			break;
		// The phone goes as UserName and the code is trimmed. The password is sent exactly as
		// typed, so spaces before or after it are part of it.
		case R.id.btn_regist_regist:
			if (checkData()) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("UserName", etPhone.getText().toString().trim());
				params.addBodyParameter("PassWord", etPassWord.getText().toString());
				params.addBodyParameter("Code", etCode.getText().toString().trim());
				post("Account/RegistOfTeacher.aspx", params, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交请求并提示服务器返回的信息；注册成功后带着登录信息进入完善资料
	 */
	private void post(String path, RequestParams params, final boolean isRegist) {
		mDialog.show();
		hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/" + path,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						String result = responseInfo.result;
						System.out.println("result->" + result);
						// The anonymous TypeToken subclass keeps the nested generic type, so Gson
						// can build a list of LoginInfo inside the message bean instead of raw
						// maps.
						Type type = new TypeToken<MessageDataBean<List<LoginInfo>>>() {
						}.getType();
						MessageDataBean<List<LoginInfo>> message = new Gson().fromJson(result, type);
						// The server's own message is toasted whether or not the request
						// succeeded. This is how a wrong code or a taken number is shown to the
						// user.
						showShortToast(message.getMessage());
						if (isRegist && message.isSuccess()) {
							Bundle bundle = new Bundle();
							// Only the first LoginInfo of the returned list is passed on. finish()
							// then removes the sign-up screen, so back from the profile step does
							// not return here.
							bundle.putSerializable("info", message.getData().get(0));
							startActivity(RegistInfoActivity.class, bundle);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						System.out.println("err->" + msg);
						// The raw failure text goes only to standard output; the user always sees
						// the same network message.
						showShortToast("网络异常，请稍候再试！");
					}
				});
	}

	/**
	 * Shows a single toast for the first failing rule and returns false. Every request path calls
	 * this first.
	 */
	private boolean checkPhone() {
		if (FormatUtils.isNull(etPhone)) {
			showShortToast("请输入手机号");
			return false;
		}
		if (!FormatUtils.matchPhone(etPhone.getText().toString().trim())) {
			showShortToast("请输入正确的手机号");
			return false;
		}
		return true;
	}

	private boolean checkData() {
		// The checks run in a fixed order and stop at the first failure, so one press shows at
		// most one message. A failed phone check has already shown its own toast, which is why
		// that branch is empty. The empty-password test compares the untrimmed text with "", so a
		// password of only spaces passes. The two passwords must match exactly, character for
		// character.
		boolean result = false;
		if (!checkPhone()) {
		} else if (etPassWord.getText().toString().equals("")) {
			showShortToast("请输入密码！");
		} else if (!etPassWord.getText().toString().equals(etPassWordConfirm.getText().toString())) {
			showShortToast("两次密码输入不一致！");
		} else if (FormatUtils.isNull(etCode)) {
			showShortToast("请输入验证码！");
		} else if (!cbProtocol.isChecked()) {
			showShortToast("请阅读并同意服务协议！");
		} else {
			result = true;
		}
		return result;
	}
}

/*
 * The first step of resetting a password. The user enters a phone number and asks for a code, then
 * enters the code and taps the title bar's next button. Both actions validate the phone locally
 * and then call post, which shows a progress dialog around a POST to a path on the same server
 * base. Only a successful code check moves on: it opens InputNewPasswordActivity with the trimmed
 * phone under the "phone" key and closes this screen. Every other reply just shows the server's
 * message.
 */
package com.velsatia.musicloveteacher.ui;

import android.os.Bundle;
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
 * 忘记密码：获取验证码，验证通过后输入新密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_title_left_03) private ImageView btnBack;//返回按钮
	@ViewInject(R.id.txt_title_center_03) private TextView txtTitle;//标题
	@ViewInject(R.id.txt_title_right_03) private TextView txtNext;//下一步

	@ViewInject(R.id.et_forget_passwd_phone) private EditText etPhone;//手机号
	@ViewInject(R.id.btn_forget_passwd_get_code) private Button btnGetCode;//获取验证码
	@ViewInject(R.id.et_forget_passwd_code) private EditText etCode;//验证码

	private HttpUtils hu;
	private CustomProgressDialog mDialog;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		// Both title bar buttons are made visible here, before setListener attaches their click
		// handling.
		btnBack.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.VISIBLE);
		txtNext.setText("下一步");
		txtTitle.setText("忘记密码");
		hu = new HttpUtils();
		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		txtNext.setOnClickListener(this);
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
		case R.id.btn_forget_passwd_get_code:
			// Asking for a code needs only a valid phone; isCheck is false, so even a success
			// reply only shows its message.
			if (checkPhone()) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("Mobile", etPhone.getText().toString().trim());
				post("Account/SendVerifyCode.aspx", params, false);
			}
			break;
		case R.id.txt_title_right_03:
			// The phone is checked again on next, because it may have been edited since the code
			// was requested; a non-blank code is then also required.
			if (checkPhone()) {
				if (FormatUtils.isNull(etCode)) {
					showShortToast("请输入验证码！");
					break;
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("Mobile", etPhone.getText().toString().trim());
				params.addBodyParameter("Code", etCode.getText().toString().trim());
				// isCheck true is what lets a success reply open the new password screen.
				post("Account/CheckVerifyCode.aspx", params, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交请求；验证码核对通过后带着手机号输入新密码，否则提示服务器返回的信息
	 */
	private void post(String path, RequestParams params, final boolean isCheck) {
		// The dialog stays up until one of the two callbacks dismisses it.
		mDialog.show();
		// path is appended after the MobileClient_2 base, so callers pass only the tail, such as
		// Account/CheckVerifyCode.aspx.
		hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/" + path,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						String result = responseInfo.result;
						System.out.println("result->" + result);
						MessageDataBean message = new Gson().fromJson(result, MessageDataBean.class);
						// A success on the code request is not enough; both isCheck and success
						// must hold. The phone is read from the field again at reply time, so an
						// edit made while waiting is what gets passed on.
						if (isCheck && message.isSuccess()) {
							Bundle bundle = new Bundle();
							bundle.putString("phone", etPhone.getText().toString().trim());
							startActivity(InputNewPasswordActivity.class, bundle);
							// Finishing after the start means going back from the new screen does
							// not return to code entry.
							finish();
						} else {
							showShortToast(message.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						System.out.println("err->" + msg);
						showShortToast("网络异常，请稍候再试！");
					}
				});
	}

	/**
	 * Two checks in order: blank input gets the enter-phone toast, and a number failing matchPhone
	 * gets the correct-phone toast. For example, "1234" passes the first check and fails the
	 * second.
	 */
	private boolean checkPhone() {
		if (FormatUtils.isNull(etPhone)) {
			showShortToast("请输入手机号");
			return false;
		}
		// Trimming first means surrounding spaces are accepted, since matchPhone requires the
		// whole string to match.
		if (!FormatUtils.matchPhone(etPhone.getText().toString().trim())) {
			showShortToast("请输入正确的手机号");
			return false;
		}
		return true;
	}
}

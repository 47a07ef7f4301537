/*
 * Resets a forgotten password for the phone number passed in by the previous screen. On confirm,
 * both entries are checked locally, then the number and new password are posted to the reset
 * endpoint while a progress dialog is shown. Whatever message the server returns is toasted, and
 * the screen stays open either way.
 */
package com.velsatia.musicloveteacher.ui;

import android.view.View;
import android.widget.Button;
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

/**
 * 输入新密码<br>
 * 忘记密码，设置新密码
 */
public class InputNewPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.img_title_left_03) private ImageView btnBack;//返回按钮
	@ViewInject(R.id.txt_title_center_03) private TextView txtTitle;//标题
	@ViewInject(R.id.txt_title_right_03) private TextView txtNext;//领取验证码
	
	@ViewInject(R.id.et_input_passwd) private EditText etPassWord;//新密码
	@ViewInject(R.id.et_input_passwd_confirm) private EditText etPassWordConfirm;//确认新密码
	
	@ViewInject(R.id.btn_input_password_confirm) private Button btnConfirm;//确定按钮
	
	private String passwd,passwd2;//新密码
	private String phone;//手机号
	
	private HttpUtils hu;
	private String forgetUrl;
	private RequestParams params;
	
	private CustomProgressDialog mDialog;//自定义对话框
	
	@Override
	protected void initPreViewAction() {
		//加入容器中
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_input_new_password);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.GONE);
		txtTitle.setText("输入新密码");
		
		// Comes from the previous step and is sent unchanged as AccountMobile.
		phone=getIntent().getStringExtra("phone");//手机号
		
		forgetUrl="http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Account/ResetPassword.aspx";
		hu=new HttpUtils();
		params=new RequestParams();
		
		mDialog=CustomProgressDialog.createDialog(InputNewPasswordActivity.this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.img_title_left_03:
			finish();
			break;
		//确定按钮
		case R.id.btn_input_password_confirm:
			// Read fresh on each tap and not trimmed, so leading or trailing spaces count as part
			// of the password.
			passwd=etPassWord.getText().toString();
			passwd2=etPassWordConfirm.getText().toString();
			// checkData must run after both fields are read, since it compares passwd and passwd2.
			if(checkData()){
				// A new params object per tap, so body parameters from an earlier attempt are not
				// sent again.
				params=new RequestParams();
				params.addBodyParameter("AccountMobile", phone);
				params.addBodyParameter("NewPassWord", passwd);
				// Shown before sending; both callbacks dismiss it, so it does not stay up after
				// success or failure.
				mDialog.show();
				hu.send(HttpRequest.HttpMethod.POST, forgetUrl, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(mDialog.isShowing()){
							mDialog.dismiss();
						}
						String result=responseInfo.result;
						System.out.println("result->"+result);
						Gson gson=new Gson();
						Type type=new TypeToken<MessageDataBean>(){}.getType();
						// Parsed without a data type because only the server's message is used.
						MessageDataBean message=gson.fromJson(result, type);
						//请求成功
						showShortToast(message.getMessage());
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("err->"+msg);
						if(mDialog.isShowing()){
							mDialog.dismiss();
						}
						// Network errors show a fixed notice instead of a server message, and the
						// user can tap confirm again.
						showShortToast("网络异常，请稍候再试！");
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order and stop at the first problem, showing one toast each. Empty first
	 * entry, then empty second entry, then mismatch: for "abc" and "abd" both are non-empty,
	 * equals fails, and it returns false with the mismatch toast.
	 */
	private boolean checkData(){
		boolean mBoolean=false;
		if(passwd.equals("")){
			showShortToast("请输入新密码！");
		}else if(passwd2.equals("")){
			showShortToast("请再次输入新密码！");
		}else if(!passwd.equals(passwd2)){
			showShortToast("两次密码输入不一致！");
		}else{
			mBoolean=true;
		}
		return mBoolean;
	}

}

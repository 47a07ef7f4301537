/*
 * Logs a teacher in with a phone number and password, then prepares the rest of the app to use
 * that session. A successful reply copies the HTTP cookies from the xUtils client into the
 * application-wide cookie store, stores the LoginInfo on BaseApplication and registers the user id
 * as a JPush tag before opening the home screen. Failed replies are routed by error code to a
 * message, a pending-review notice or the profile completion screen. Tag and alias registration
 * goes through mHandler, so a timed-out attempt can be reposted with a delay by the JPush
 * callbacks.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.utils.FormatUtils;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.LoginInfo;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.utils.ExampleUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "JPush";
	/**
	 * Message codes that tell handleMessage which JPush call to make; the retry callbacks reuse
	 * them when reposting.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	@ViewInject(R.id.txt_title_center_01)
	private TextView txtTitle;
	@ViewInject(R.id.et_login_user)
	private EditText etUser;
	@ViewInject(R.id.et_login_password)
	private EditText etPassword;
	@ViewInject(R.id.btn_login_login)
	private Button btnLogin;
	@ViewInject(R.id.btn_login_regist)
	private Button btnRegist;
	@ViewInject(R.id.btn_login_forget_passwd)
	private Button btnForget;

	private String username, password;

	private BaseApplication app;

	private SharedPreferences sp;
	
	private CustomProgressDialog mProgressDialog;
	
	/**
	 * The application-wide store that IntroEditActivity hands to its own HttpUtils; this screen
	 * only writes into it after a successful login.
	 */
	private PreferencesCookieStore mpCookies;
	/**
	 * Not configured with mpCookies, so cookies set by the login reply land in the client's own
	 * store and are copied over afterwards.
	 */
	private HttpUtils hu;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("登录");
		app = BaseApplication.getInstance();
		mpCookies = BaseApplication.getCookies();
		hu = new HttpUtils();
		mProgressDialog = CustomProgressDialog.createDialog(this, false);
		
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// Pre-fills the phone field with the name saved after the last successful login, or leaves
		// it empty on first use.
		etUser.setText(sp.getString("login_name", ""));
	}
	
	
	@Override
	protected void setListener() {
		btnLogin.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnForget.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_login:
			if (FormatUtils.isNull(etUser)) {
				showShortToast("请输入手机号");
				etUser.requestFocus();
				return;
			}
			if (!FormatUtils.matchPhone(etUser.getText().toString().trim())) {
				showShortToast("请输入正确的手机号");
				return;
			}
			if (FormatUtils.isNull(etPassword)) {
				showShortToast("请输入密码");
				etPassword.requestFocus();
				return;
			}
			// 登录的功能
			username = etUser.getText().toString();
			password = etPassword.getText().toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("UserName", username);
			params.addBodyParameter("PassWord", password);
			mProgressDialog.show();
			// The progress dialog shown just before is dismissed first thing in both callbacks.
			hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Account/LoginOfTeacher.aspx", params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					String result=responseInfo.result;
					System.out.println("login:"+result);
					Gson gson=new Gson();
					Type type=new TypeToken<MessageDataBean<List<LoginInfo>>>(){}.getType();
					MessageDataBean<List<LoginInfo>> message=gson.fromJson(result,type);
					if(message.isSuccess()){
						showShortToast("登录成功！");
						//登录成功后取出xutils框架中的cookies
						CookieStore cs=((DefaultHttpClient)hu.getHttpClient()).getCookieStore();
						List<Cookie> cookies=cs.getCookies();
						//将cookies转化到BaseApplication中
						mpCookies.clear();
						for(Cookie cookie:cookies){
							mpCookies.addCookie(cookie);
						}
						//将登录的用户数据保存到application中，便于其他activity使用
						LoginInfo loginInfo=message.getData().get(0);
						app.setLoginInfo(loginInfo);
						
						// Push delivery is resumed before the tags for this user are set.
						JPushInterface.resumePush(app);
						
						String userId = String.valueOf(message.getData().get(0).getUserId());

						// The user id is split on commas and each part checked by
						// ExampleUtil.isValidTagAndAlias; a numeric id such as 57 yields the
						// single part "57". An invalid part shows a toast and returns, which ends
						// this callback before the login name is saved and before the home screen
						// opens.
						String[] sArray = userId.split(",");
						Set<String> tagSet = new LinkedHashSet<String>();
						for (String sTagItme : sArray) {
							if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
								Toast.makeText(LoginActivity.this, "格式不对", Toast.LENGTH_SHORT).show();
								return;
							}
							tagSet.add(sTagItme);
						}

						// Registration is handed to mHandler rather than called directly, the same
						// path the timeout retry takes.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
						
						
						// The name is saved only after a successful login, and initData shows it
						// on the next visit.
						sp.edit().putString("login_name", username).commit();
						
						startActivity(HomeActivity.class);
						finish();
					}else{
						// Codes 4002 and 5004 only show a message; any other failure code expects
						// a LoginInfo in data and either reports that the account is under review
						// or opens RegistInfoActivity with it under "info" to finish the profile.
						String errCode=message.getCode();
						if(errCode.equals("4002")){//账号不存在，需注册
							showShortToast("账号不存在，请先注册！");
						}else if(errCode.equals("5004")){
							showShortToast("登录失败,用户名或密码错误！");
						}else{
							LoginInfo loginInfo=message.getData().get(0);
							if(loginInfo.isPefectedOfInfo()){
								showShortToast("您的账号正在审核中，请耐心等待！");
							}else{
								Bundle bundle=new Bundle();
								bundle.putSerializable("info", loginInfo);
								startActivity(RegistInfoActivity.class, bundle);
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if(mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					System.out.println("err:"+msg);
					// The input fields keep their content, so the user can retry with the same
					// entries.
					showShortToast("网络异常，请稍后再试");
				}
			});
			break;
		case R.id.btn_login_regist:
			startActivity(RegistPhoneActivity.class);
			break;
		case R.id.btn_login_forget_passwd:
			startActivity(ForgetPasswordActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 推送绑定代码
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		// Code 0 only logs; code 6002 reposts MSG_SET_ALIAS with the same alias after 60 seconds
		// (1000 * 60 ms) if ExampleUtil reports a connection, otherwise it logs and gives up; any
		// other code is logged as an error.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		// Handles results like the alias callback, but a 6002 retry reposts MSG_SET_TAGS with the
		// same tag set, so a timed-out tag registration repeats each minute until it stops timing
		// out or the network is gone.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};
	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper and
	 * delayed retries run there; each message's obj must match its what: a String alias for
	 * MSG_SET_ALIAS, a Set of tags for MSG_SET_TAGS.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Each branch reports to the callback matching its message kind, which is what
				// lets a timeout retry the same kind of call.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
}

/*
 * Manual test screen with four buttons, each writing its outcome into txtResult. One reads the
 * first Area row from the local area.db through xUtils DbUtils. The other three send login,
 * get-schedule and set-schedule requests through a single HttpUtils that shares the app cookie
 * store. Because of that shared store, the schedule requests can reuse whatever session the login
 * request established.
 */
package com.velsatia.musicloveteacher.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Area;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TestActivity extends BaseActivity implements OnClickListener {
	
	@ViewInject(R.id.btn_test_query_db)
	private Button btnTestDB;
	@ViewInject(R.id.txt_result)
	private TextView txtResult;
	
	/**
	 * Opened in initData on a fixed database directory and the file "area.db"; only the query
	 * button uses it.
	 */
	private DbUtils du;
	@ViewInject(R.id.btn_login)
	private Button btnLogin;
	@ViewInject(R.id.btn_get_class)
	private Button btnGetClass;
	@ViewInject(R.id.btn_set_class)
	private Button btnSetClass;
	
	private HttpUtils hu;
	/**
	 * Rebuilt before each POST so that parameters from one request never carry into the next.
	 */
	private RequestParams params;


	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}


	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_test);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}


	@Override
	protected void initData() {
		hu = new HttpUtils();
		hu.configCookieStore(BaseApplication.getCookies());
		du = DbUtils.create(this, "/data/data/com.velsatia.musicloveteacher/databases/",
				"area.db");
	}


	@Override
	protected void setListener() {
		btnTestDB.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnGetClass.setOnClickListener(this);
		btnSetClass.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_test_query_db:
			Area area;
			try {
				// findFirst returns the first Area row, or null when the table has none.
				area = du.findFirst(Area.class);
				if(area == null){
					txtResult.setText("无数据");
					break;
				}
				// Prints each Area field on its own line.
				txtResult.setText("id->"+area.getAreaCode()+"\nparentid->"+area.getParentCode()+"\n" +
						"name->"+area.getName()+"\npostcode->"+area.getPostCode()+"\ndisplayorder->"+area.getDisplayOrder()+"\n" +
						"depth->"+area.getDepth()+"\nchildcount->"+area.getChildCount());
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_login:
			params = new RequestParams();
			params.addBodyParameter("UserName", "13800000000");
			params.addBodyParameter("PassWord", "YOUR_PASSWORD");
			// Shows the raw response body. Any cookies the server sets land in the shared store
			// used by the schedule buttons.
			hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8066/MobileClient_2/Account/LoginOfTeacher.aspx",params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					txtResult.setText(result);
					System.out.println("login->"+result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					showShortToast("网络异常，请稍后再试");
				}
			});
			break;
		case R.id.btn_get_class:
			// A GET with no parameters that depends only on the session cookies; on failure the
			// text stays unchanged.
			hu.send(HttpRequest.HttpMethod.GET, "http://" + BaseApplication.SERVER_HOST + ":8066/MobileClient_2/Schedule/ScheduleForTeacher.aspx", 
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("getclass->"+result);
							txtResult.setText(result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
			break;
		case R.id.btn_set_class:
			params = new RequestParams();
			// Sends fixed schedule values, all as strings.
			params.addBodyParameter("DayId", "1");
			params.addBodyParameter("HomeService", "1");
			params.addBodyParameter("ClassType", "1");
			params.addBodyParameter("AccountOfAppointment", "5");
			params.addBodyParameter("AccountOfAppointmentPeoples", "1");
			params.addBodyParameter("Remarks", "多谢捧场");
			hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8066/MobileClient_2/Schedule/SetSchedule.aspx", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							txtResult.setText(result);
							System.out.println("setclass->"+result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showShortToast("网络异常，请稍后再试");
						}
					});
			break;
		default:
			break;
		}
	}

}

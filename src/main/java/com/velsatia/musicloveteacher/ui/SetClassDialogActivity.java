/*
 * A dialog-sized screen edits the booking options of one schedule slot passed in as the "schedule"
 * extra: home service or not, how many students may book (1 to 5), and a remark. On save,
 * checkAppointData validates the count, then onClick posts the form with the app's cookies. The
 * JSON reply is parsed into a MessageDataBean of TeacherSchedule. On success the first returned
 * schedule goes back to the caller under the same key with result code 272, and the screen closes.
 * The fields set up in initData (schedule, hu, mProgressDialog) are all used by onClick.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.TeacherSchedule;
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
 * 时段排课设置界面
 *
 */
public class SetClassDialogActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.rg_set_class_single_type)
	private RadioGroup rgSingleClass;
	@ViewInject(R.id.et_dialog_appoint_account)
	private EditText etAppointAccount;
	@ViewInject(R.id.btn_dialog_set_class)
	private Button btnSave;
	@ViewInject(R.id.et_set_class_explain)
	private EditText etExplain;
	private BaseApplication app;
	private HttpUtils hu;
	private RequestParams params;
	private TeacherSchedule schedule;
	private Intent intent;
	// 上门服务 1，不上门 2
	private int homeServices = 1;
	/**
	 * Nothing in this class reassigns this, so every save sends ClassType 1.
	 */
	private int classType = 1;
	/**
	 * Raw text of the count field, read again on each save click before it is checked.
	 */
	private String appointNumber = "";
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void initPreViewAction() {
		// 将该activity添加到activity管理工具中
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_dialog_set_class);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		app = BaseApplication.getInstance();
		Window window = getWindow();
		// The window is three quarters of the screen width stored in BaseApplication, for example
		// 1080 px gives 810 px, and its height wraps the content.
		window.setLayout(app.getScreenWidth() * 3 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		intent = getIntent();
		// This is the slot being edited; its DayId is sent, and the updated copy is put back under
		// the same key on success.
		schedule = (TeacherSchedule) intent.getSerializableExtra("schedule");
		hu = new HttpUtils();
		// The cookie store comes from BaseApplication, so this request carries the app's stored
		// cookies.
		hu.configCookieStore(BaseApplication.getCookies());
		mProgressDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnSave.setOnClickListener(this);
		rgSingleClass
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the two door buttons change homeServices; any other id leaves the
						// last value in place.
						switch (checkedId) {
						case R.id.rb_class_door_yes:
							homeServices = 1;
							break;
						case R.id.rb_class_door_no:
							homeServices = 2;
							break;
						}
					}
				});
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_set_class:
			appointNumber = etAppointAccount.getText().toString();
			// Nothing is sent unless the count is valid; checkAppointData shows its own toast when
			// it returns false.
			if (checkAppointData()) {
				params = new RequestParams();
				params.addBodyParameter("HomeService",
						String.valueOf(homeServices));
				params.addBodyParameter("DayId",
						String.valueOf(schedule.getDayId()));
				params.addBodyParameter("ClassType",
						String.valueOf(classType));
				params.addBodyParameter("AccountOfAppointment", appointNumber);
				params.addBodyParameter("Remarks", etExplain.getText()
						.toString());
				// The progress dialog is shown before sending, and both callbacks dismiss it if it
				// is still showing.
				mProgressDialog.show();
				hu.send(HttpRequest.HttpMethod.POST,
						"http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Schedule/SetSchedule.aspx",
						params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								String result = responseInfo.result;
								System.out.println("setclass->" + result);
								Gson gson = new Gson();
								Type type = new TypeToken<MessageDataBean<List<TeacherSchedule>>>() {
								}.getType();
								MessageDataBean<List<TeacherSchedule>> message = gson
										.fromJson(result, type);
								// When the reply is not a success, the dialog stays open with no
								// toast, so the user can edit and save again.
								if (message.isSuccess()) {
									showShortToast("设置成功！");
									intent.putExtra("schedule", message.getData().get(0));
									// The same intent that started this screen carries the
									// server's updated schedule back to the caller.
									setResult(272, intent);
									finish();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								showShortToast("网络异常，请稍后再试");
							}
						});
			}
			break;
		}
	}

	/**
	 * Checks the count, for example: "" shows the empty toast; "2a" or "3.5" throw
	 * NumberFormatException and show the format toast; "0" or "6" show the range toast; "3"
	 * returns true.
	 */
	private boolean checkAppointData() {
		boolean result = false;
		if (appointNumber.equals("")) {
			showShortToast("请输入本时段可约课人数");
		} else {
			try {
				int number = Integer.parseInt(appointNumber);
				if (number < 1 || number > 5) {
					showShortToast("请输入1-5之间的数");
				} else {
					result = true;
				}
			} catch (NumberFormatException e) {
				showShortToast("请输入正确的可约课人数");
			}
		}
		return result;
	}
}

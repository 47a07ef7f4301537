/*
 * Shows a teacher's weekly teaching timetable as a 32-cell grid and lets the teacher edit, inspect
 * or reset single slots. initSchedule fills placeholder cells, and setMoreAction fetches the saved
 * schedule and overwrites the matching cells. The grid adapter redraws from that same list.
 * Tapping a cell stores its position in classIndex, then either opens SetClassDialogActivity for a
 * result or offers record, edit and reset options. Both the edit result in onActivityResult and
 * the reset response write into the cell at classIndex, so the tap must set that field before
 * either result returns.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.adapter.ScheduleGridAdapter;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 授课时间设置
 */
public class ScheduleActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;
	@ViewInject(R.id.gv_schedule)
	private GridView gvSchedule;

	/**
	 * Held so the reset confirmation dialog, which is built inside an anonymous listener, can use
	 * the activity as its context.
	 */
	private Activity context;
	private Dialog dialog;
	private CustomProgressDialog mProgressDialog;
	private ScheduleGridAdapter adapter;
	/**
	 * Backing list shared with the adapter; it stays at exactly 32 entries (4 rows of 8) because
	 * fetched, edited and reset schedules all replace cells in place instead of growing the list.
	 */
	private List<TeacherSchedule> list;

	private HttpUtils hu;
	private String getScheduleUrl;

	/**
	 * Grid position of the most recently tapped cell; asynchronous results are written to this
	 * index, so a second tap before a result arrives changes where that result lands.
	 */
	private int classIndex = 0;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_schedule);
	}

	@Override
	protected void initViews() {
		// Binds the @ViewInject fields; initData reads those fields, so this injection must happen
		// first.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		context = this;
		txtTitle.setText("授课时间设置");
		btnBack.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText("设置说明");
		txtRight.setTextColor(getResources().getColor(
				R.color.color_txt_set_class_explain));
		txtRight.setTextSize(14);
		txtRight.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.img_setting, 0, 0, 0);

		// Uses the application's shared cookie store so requests carry the logged-in session, and
		// a cache expiry of 0 so each GET goes to the server instead of reusing a cached response.
		hu = new HttpUtils();
		hu.configCookieStore(BaseApplication.getCookies());
		hu.configCurrentHttpCacheExpiry(0);

		getScheduleUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Schedule/ScheduleForTeacher.aspx";
		// The placeholder grid is built before the adapter, so the screen shows all 32 cells even
		// before or without a successful fetch.
		list = initSchedule();

		adapter = new ScheduleGridAdapter(this, list);
		gvSchedule.setAdapter(adapter);

		dialog = new Dialog(this, R.style.dialog_appoint_style);
		mProgressDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		txtRight.setOnClickListener(this);
		gvSchedule.setOnItemClickListener(this);
	}

	@Override
	protected void setMoreAction() {
		// Both callbacks dismiss the progress dialog, so it stays up only while the request is
		// running.
		mProgressDialog.show();
		hu.send(HttpRequest.HttpMethod.GET, getScheduleUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						String result = responseInfo.result;
						System.out.println("result->" + result);

						Gson gson = new Gson();
						Type type = new TypeToken<MessageDataBean<List<TeacherSchedule>>>() {
						}.getType();
						MessageDataBean<List<TeacherSchedule>> message = gson
								.fromJson(result, type);

						if (message.isSuccess()) {
							List<TeacherSchedule> teachers = message.getData();

							// Each day type occupies a row of 8 cells in the grid
							for (int i = 0; i < teachers.size(); i++) {
								// The cell index is weekId plus 8 times dayType, so dayType 2 with
								// weekId 3 lands at 19; remove followed by add at the same index
								// keeps the list at 32 entries. Entries with any other dayType are
								// skipped, so this loop never overwrites row 0.
								if (teachers.get(i).getDayType() == 1) {
									list.remove(teachers.get(i).getWeekId() + 8);
									list.add(teachers.get(i).getWeekId() + 8,
											teachers.get(i));
								} else if (teachers.get(i).getDayType() == 2) {
									list.remove(teachers.get(i).getWeekId() + 16);
									list.add(teachers.get(i).getWeekId() + 16,
											teachers.get(i));
								} else if (teachers.get(i).getDayType() == 3) {
									list.remove(teachers.get(i).getWeekId() + 24);
									list.add(teachers.get(i).getWeekId() + 24,
											teachers.get(i));
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							showShortToast("未获取到课表详情，" + message.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						showShortToast("网络异常，请稍候再试");
					}
				});
	}

	/**
	 * Builds 4 rows of 8 cells in row-major order, constructing each one from its column i and row
	 * j; the cell at position p is therefore built from (p % 8, p / 8), e.g. position 19 from (3,
	 * 2).
	 */
	private List<TeacherSchedule> initSchedule() {
		List<TeacherSchedule> list = new ArrayList<TeacherSchedule>();
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 8; i++) {
				TeacherSchedule schedule = new TeacherSchedule(i, j);
				list.add(schedule);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			finish();
			break;
		case R.id.txt_title_right_03:
			Bundle b = new Bundle();
			b.putString("title", "设置说明");
			b.putString("url", "file:///android_asset/setting_explain.html");
			startActivity(WebContentActivity.class, b);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		classIndex = position;
		final TeacherSchedule schedule = list.get(position);
		// A tap on a cell whose weekId or dayType is 0 does nothing; any other cell takes one of
		// two paths depending on isEnabled.
		if (schedule.getWeekId() == 0 || schedule.getDayType() == 0) {
		} else {
			System.out.println(schedule.getWeekAndPeriod());
			// A cell that is not enabled opens the edit screen directly, using 272 as the request
			// code here and as the result code that onActivityResult checks for.
			if (!schedule.isEnabled()) {
				Intent intent = new Intent(this, SetClassDialogActivity.class);
				intent.putExtra("schedule", schedule);
				startActivityForResult(intent, 272);
			} else {
				// which is the index of the chosen entry of R.array.schedule_appointed: 0 opens
				// ScheduleAppointRecordActivity with the dayId as the day extra, 1 reopens the
				// edit screen for a result, and 2 asks for confirmation before calling
				// resetSchedule.
				new AlertDialog.Builder(this).setTitle("选项")
						.setItems(R.array.schedule_appointed,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(
													ScheduleActivity.this,
													ScheduleAppointRecordActivity.class);
											intent.putExtra("day",
													schedule.getDayId());
											startActivity(intent);
											break;
										case 1:
											Intent editIntent = new Intent(
													ScheduleActivity.this,
													SetClassDialogActivity.class);
											editIntent.putExtra("schedule",
													schedule);
											startActivityForResult(
													editIntent,
													272);
											break;
										case 2:
											new AlertDialog.Builder(context)
													.setTitle("重置课表")
													.setMessage(
															"重置课表将会将您此时段所设的课表清除，确认重置？")
													.setPositiveButton(
															"确认",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Only the positive button sends the reset request;
																	// the negative button's listener is empty, so
																	// cancelling just closes the dialog.
																	resetSchedule(schedule
																			.getDayId());
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create().show();
											break;
										default:
											break;
										}
									}
								}).create().show();
			}
		}
	}

	/**
	 * Posts the day id as DayId to the reset endpoint. On success it replaces the cell at
	 * classIndex with the first schedule in the response data and redraws the grid.
	 */
	private void resetSchedule(int dayId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("DayId", String.valueOf(dayId));
		mProgressDialog.show();
		hu.send(HttpRequest.HttpMethod.POST,
				"http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/schedule/ResetSchedule.aspx", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						String result = responseInfo.result;
						System.out.println("result->" + result);
						Gson gson = new Gson();
						Type type = new TypeToken<MessageDataBean<List<TeacherSchedule>>>() {
						}.getType();
						MessageDataBean<List<TeacherSchedule>> message = gson
								.fromJson(result, type);

						if (message.isSuccess()) {
							showShortToast("本时段课表已重置！");
							list.set(classIndex, message.getData().get(0));
							adapter.notifyDataSetChanged();
						} else {
							showShortToast("重置失败！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						System.out.println("err->" + msg);
						showShortToast("网络异常，请稍后再试");
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent result) {
		super.onActivityResult(requestCode, responseCode, result);
		// Acts only when the edit screen returned result code 272; any other result leaves the
		// grid unchanged. The returned schedule replaces the tapped cell in place.
		if (requestCode == 272
				&& responseCode == 272) {
			// 更新课表
			TeacherSchedule schedule = (TeacherSchedule) result
					.getSerializableExtra("schedule");
			list.set(classIndex, schedule);
			adapter.notifyDataSetChanged();
		}
	}
}

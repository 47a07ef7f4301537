/*
 * Shows the booking details for one teaching day: a summary of the slot and a list of its orders.
 * initData reads the day id from the launching intent, builds the column header row and an empty
 * list bound to the adapter, and prepares the GET parameters. setMoreAction then sends the request
 * and fills both the summary fields and the list from the first record in the response. The only
 * other interaction is the back button, which closes the screen.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.adapter.ScheduleRecordAdapter;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.Record;
import com.velsatia.musicloveteacher.entity.ScheduleOrder;
import com.velsatia.musicloveteacher.utils.NameUtil;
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
 * 预约记录
 *
 */
public class ScheduleAppointRecordActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.img_title_left_02)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_02)
	private TextView txtTitle;
	@ViewInject(R.id.txt_schedule_detail_time)
	private TextView txtTime;
	@ViewInject(R.id.txt_schedule_detail_type)
	private TextView txtType;
	@ViewInject(R.id.txt_schedule_detail_left_class)
	private TextView txtLeftClass;
	@ViewInject(R.id.txt_schedule_detail_appointed_number)
	private TextView txtAppointedNumber;
	@ViewInject(R.id.txt_schedule_detail_left_number)
	private TextView txtLeftNumber;
	@ViewInject(R.id.lv_appointed_record)
	private ListView lvRecord;
	
	private CustomProgressDialog mProgressDialog;
	private List<ScheduleOrder> list;
	private ScheduleRecordAdapter adapter;
	private HttpUtils hu;
	private Intent intent;
	/**
	 * Comes from the "day" extra that ScheduleActivity sets; it falls back to 0 when the extra is
	 * absent, and it is sent as the dayId query parameter.
	 */
	private int dayId;
	
	private String recordUrl;
	private RequestParams params;
	
	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_appoint_record);
	}
	
	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}
	
	@Override
	protected void initData() {
		txtTitle.setText("预约记录");
		
		intent = getIntent();
		dayId = intent.getIntExtra("day", 0);
		System.out.println("dayid->"+dayId);
		
		// The header reuses the list item's row layout with fixed labels and a grey background, so
		// the column titles line up with the order rows below.
		View headerView = LayoutInflater.from(this).inflate(R.layout.item_schedule_record, null);
		TextView txtHeaderName = (TextView) headerView.findViewById(R.id.txt_item_record_name);
		TextView txtHeaderTime = (TextView) headerView.findViewById(R.id.txt_item_record_time);
		TextView txtHeaderStatus = (TextView) headerView.findViewById(R.id.txt_item_record_status);
		txtHeaderName.setText("联系人");
		txtHeaderName.setBackgroundColor(Color.parseColor("#ECECEC"));
		txtHeaderTime.setText("订单时间");
		txtHeaderTime.setBackgroundColor(Color.parseColor("#ECECEC"));
		txtHeaderStatus.setText("状态");
		txtHeaderStatus.setBackgroundColor(Color.parseColor("#ECECEC"));
		// Added before setAdapter, which older ListView versions require; the header also shifts
		// item positions in the ListView by one relative to the list.
		lvRecord.addHeaderView(headerView);
		
		// Starts empty and is filled by the response; the adapter holds this same list, so addAll
		// followed by notifyDataSetChanged is enough to show the orders.
		list = new ArrayList<ScheduleOrder>();
		adapter = new ScheduleRecordAdapter(this, list);
		lvRecord.setAdapter(adapter);
		
		hu = new HttpUtils();
		hu.configCookieStore(BaseApplication.getCookies());
		// Shares the app's session cookies and sets a cache expiry of 0, so the details are
		// fetched from the server each time instead of from a cached response.
		hu.configCurrentHttpCacheExpiry(0);
		
		recordUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Schedule/TeacherAppointmentDayDetail.aspx";
		params = new RequestParams();
		params.addQueryStringParameter("dayId", String.valueOf(dayId));
		mProgressDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {
		mProgressDialog.show();
		hu.send(HttpRequest.HttpMethod.GET, recordUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
				String result = responseInfo.result;
				System.out.println("result->"+result);
				Gson gson = new Gson();
				Type type = new TypeToken<MessageDataBean<List<Record>>>(){}.getType();
				MessageDataBean<List<Record>> message = gson.fromJson(result, type);
				
				// A non-success response shows nothing: the summary stays empty and no message
				// appears, unlike the network-failure path.
				if (message.isSuccess()) {
					// Only the first record in the data list is used, for both the summary and the
					// order list.
					Record record = message.getData().get(0);
					txtTime.setText(NameUtil.getWeekAndPeriod(record.getWeekId(), record.getDayType()));
					// Class type 2 sets the multi-person label. Type 1 picks the label from
					// homeService, with 1 for the teacher visiting and 2 for the student visiting.
					// Any other combination leaves the type text as it was.
					if (record.getClassType() == 2) {
						txtType.setText("多人上课");
					} else if (record.getClassType() == 1) {
						if (record.getHomeService() == 1) {
							txtType.setText("教师登门上课");
						} else if (record.getHomeService() == 2) {
							txtType.setText("学生登门上课");
						}
					}
					txtLeftClass.setText(record.getAccountOfAppointment()+"节");
					txtAppointedNumber.setText(record.getReservationNumber()+"人");
					txtLeftNumber.setText(record.getAppointmentNumber()+"人");
					
					// Orders are appended rather than replacing the list's contents, so the list
					// reflects a single response only as long as this request runs once per
					// screen.
					list.addAll(record.getOrderList());
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				System.out.println("err->"+msg);
				showShortToast("网络异常，请稍候再试！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_02:
			finish();
			break;

		default:
			break;
		}
	}
}

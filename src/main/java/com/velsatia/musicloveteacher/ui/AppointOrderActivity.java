/*
 * Screen that shows one booked-lesson order. It reads the order id from the launching intent and
 * sends it as a GET query. It then fills the text views from the first record in the response.
 * setMoreAction relies on initData having created params, hu, mDialog and detailUrl, and on
 * initViews having injected the views. The student's major is not read from the server response.
 * Instead, the order's category id is looked up in the local Category table, which InitDataService
 * fills.
 */
package com.velsatia.musicloveteacher.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.utils.TimeFormat;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Category;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.OrderDetail;
import com.velsatia.musicloveteacher.utils.NameUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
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

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 约课订单
 */
public class AppointOrderActivity extends BaseActivity implements View.OnClickListener {

	private HttpUtils hu;
	private RequestParams params;
	private DbUtils du;
	private CustomProgressDialog mDialog;
	/**
	 * Subtracted from the server's creation time before the Date is built. For example, a server
	 * value equal to offset plus 1000 becomes Date(1000).
	 */
	private static final long offset = 62135596800000L; // 相差毫秒
	private long orderId;
	private String detailUrl;

	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.txt_appoint_order_time)
	private TextView txtOrderTime;
	@ViewInject(R.id.txt_appoint_order_teacher)
	private TextView txtTeacherName;
	@ViewInject(R.id.txt_appoint_class_time)
	private TextView txtClassTime;
	@ViewInject(R.id.txt_appoint_class_type)
	private TextView txtClassType;
	@ViewInject(R.id.txt_appoint_order_price)
	private TextView txtPrice;
	@ViewInject(R.id.txt_appoint_confirm_student_name)
	private TextView txtStudentName;
	@ViewInject(R.id.txt_appoint_confirm_student_phone)
	private TextView txtContact;
	@ViewInject(R.id.txt_appoint_confirm_student_age)
	private TextView txtStudentAge;
	@ViewInject(R.id.txt_appoint_confirm_student_sex)
	private TextView txtStudentSex;
	@ViewInject(R.id.txt_appoint_confirm_student_major)
	private TextView txtStudentMajor;
	@ViewInject(R.id.txt_appoint_confirm_student_address)
	private TextView txtAddress;
	@ViewInject(R.id.txt_appoint_confirm_student_remarks)
	private TextView txtRemark;
	@ViewInject(R.id.txt_appoint_confirm_student_intro)
	private TextView txtIntro;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order_details);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("约课订单详情");
		btnBack.setVisibility(View.VISIBLE);

		// If the intent has no "id" extra, orderId is 0 and that value is still sent as the query
		// parameter.
		orderId = getIntent().getLongExtra("id", 0);
		hu = new HttpUtils();
		// Uses the application's shared cookie store, so this request carries the same cookies as
		// the app's other requests.
		hu.configCookieStore(BaseApplication.getCookies());
		// A cache expiry of 0 makes each GET go to the server instead of reusing a cached
		// response.
		hu.configCurrentHttpCacheExpiry(0);
		params = new RequestParams();
		detailUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Order/TeacherOrderDetail.aspx";
		du = DbUtils.create(this);
		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);

	}

	@Override
	protected void setMoreAction() {
		// The query parameter is added at request time, using the orderId that initData already
		// read.
		params.addQueryStringParameter("orderId", String.valueOf(orderId));
		mDialog.show();
		hu.send(HttpRequest.HttpMethod.GET, detailUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed only if it is still showing, so a dialog the user
						// already dismissed is not dismissed twice.
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						String result = responseInfo.result;
						System.out.println("details->" + result);
						Gson gson = new Gson();
						Type type = new TypeToken<MessageDataBean<List<OrderDetail>>>() {
						}.getType();
						MessageDataBean<List<OrderDetail>> message = gson
								.fromJson(result, type);
						if (message.isSuccess()) {
							// A null or empty data list leaves every view with its layout text.
							if (message.getData() != null
									&& message.getData().size() > 0) {
								// Only the first record is shown, even if the server returns
								// several.
								OrderDetail order = message.getData().get(0);
								// 创建时间
								txtOrderTime.setText(TimeFormat
										.formatDateToString(
												new Date(order.getDateCreated()
														- offset),
												"yyyy-MM-dd  HH:mm"));
								// 老师姓名
								txtTeacherName.setText(order.getTeacherName());
								// 上课时间
								txtClassTime.setText(NameUtil.getWeekAndPeriod(
										order.getWeekId(), order.getDayType()));
								// 课程类型
								txtClassType.setText(NameUtil.getClassType(
										order.getClassType(),
										order.getHomeService()));
								// 价格
								txtPrice.setText(order.getPrice() + "元/课时");
								// 姓名
								txtStudentName.setText(order.getStudentName());
								// 联系方式
								txtContact.setText(order.getContactMobile());
								// 年龄
								txtStudentAge.setText(order.getStudentAge()
										+ "岁");
								// 性别
								txtStudentSex.setText(NameUtil
										.getSex(order.getStudentGender()));
								// 专业
								try {
									// Transactions are enabled on this helper before the lookup,
									// the same way InitDataService configures its own helper.
									du.configAllowTransaction(true);
									Category category = du.findById(
											Category.class,
											order.getCategoryId());
									// If the category id is not in the local table, the major view
									// keeps its previous text.
									if (category != null) {
										txtStudentMajor.setText(category
												.getCategoryName());
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// 地址
								txtAddress.setText(order.getAddress());
								// 备注
								txtRemark.setText(order.getRemarks());
								// 自我介绍
								txtIntro.setText(order.getIntroduction());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is closed and the views are left unfilled; the
						// user is not shown any message.
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						System.out.println("err->" + msg);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			finish();
			break;

		default:
			break;
		}

	}

}

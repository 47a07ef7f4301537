/*
 * Gathers a teacher's verification profile (name, gender, birth month, email, and front and back
 * ID card images) and posts it as a multipart form to the PerfectBaseInfo endpoint. The fields are
 * prefilled from the LoginInfo passed in the "info" extra. Image picks come back through
 * imgSelectedListener, which saves each bitmap to a fixed file and flags it for upload. On Next,
 * checkData validates the input, the form carries the stored card IDs plus any new files, and a
 * successful MessageDataBean reply opens RegistCertificateActivity with the same info.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.TimeFormat;
import com.velsatia.frame.views.DatePickerWithoutDayDialog;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.LoginInfo;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.inter.ImgSelectedListener;
import com.velsatia.musicloveteacher.utils.FileUtil;
import com.velsatia.musicloveteacher.utils.ImageUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;

public class RegistInfoActivity extends PickImgActivity implements
		View.OnClickListener {

	/**
	 * 服务器日期（自公元1年起的毫秒数）与Unix时间戳之间的差值
	 */
	private static final long offset = 62135596800000L;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtNext;

	@ViewInject(R.id.et_regist_info_name)
	private EditText etName;
	@ViewInject(R.id.rg_regist_info_sex)
	private RadioGroup rgSex;
	@ViewInject(R.id.rb_regist_info_sex_boy)
	private RadioButton rbSexBoy;
	@ViewInject(R.id.rb_regist_info_sex_girl)
	private RadioButton rbSexGirl;
	@ViewInject(R.id.txt_regist_info_birth)
	private TextView txtBirth;
	@ViewInject(R.id.et_regist_info_email)
	private EditText etMail;
	@ViewInject(R.id.img_regist_info_cardid_front)
	private ImageView imgCardFront;
	@ViewInject(R.id.img_regist_info_cardid_back)
	private ImageView imgCardBack;
	@ViewInject(R.id.btn_regist_info_next)
	private Button btnNext;

	private String name = "";
	private int sex = 0;
	/**
	 * Overwritten in initData with the prefilled text, which is empty when the account has no
	 * birthday, so checkData then forces the user to pick one.
	 */
	private String birth = "1970-1";
	private String email = "";

	private BitmapUtils bu;

	/**
	 * Becomes true only after a new front image is picked; it decides whether the file part is
	 * attached and lets checkData pass even when frontId is 0.
	 */
	private boolean isFrontUpload = false;

	private boolean isBackUpload = false;

	private String cardFront;

	private String cardBack;

	private HttpUtils hu;

	private CustomProgressDialog mDialog;

	private RequestParams params;

	private String registUrl;

	private LoginInfo info;

	/**
	 * A nonzero ID means the server already holds that card image; the ID is reset to 0 when the
	 * user picks a replacement, so the request then carries ID 0 together with the new file.
	 */
	private long frontId = 0;
	private long backId = 0;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_regist_info);
	}

	@Override
	protected void initViews() {
		// initData reads every injected view, so this injection must already have happened when
		// initData runs.
		ViewUtils.inject(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		txtTitle.setText("教师信息认证");
		btnBack.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.GONE);

		info = (LoginInfo) getIntent().getSerializableExtra("info");
		System.out.println("userid:" + info.getUserId());

		bu = new BitmapUtils(this);
		bu.configDefaultLoadFailedImage(R.drawable.bg_click_to_upload);

		etName.setText(info.getTrueName());
		if (info.getGender() == 1) {
			sex = 1;
			rbSexBoy.setChecked(true);
		} else if (info.getGender() == 2) {
			sex = 2;
			rbSexGirl.setChecked(true);
		}
		// The server birthday counts milliseconds from year 1, so subtracting offset (719162 days
		// × 86400000 ms = 62135596800000) gives Unix time; a value of 0 means no birthday and
		// leaves the field blank.
		txtBirth.setText(info.getBirthday() != 0 ? TimeFormat
				.formatDateToString(new Date(info.getBirthday() - offset),
						"yyyy-MM") : "");
		birth = txtBirth.getText().toString();
		etMail.setText(info.getEmail());
		// An existing image is reused only when both its ID and its URL are set; otherwise frontId
		// stays 0 and the user must upload one.
		if (info.getFrontIdentityId() != 0
				&& !info.getFrontIdentityUrl().equals("")) {
			frontId = info.getFrontIdentityId();
			bu.display(imgCardFront, info.getFrontIdentityUrl());
		}
		if (info.getReverseIdentityId() != 0
				&& !info.getReverseIdentityUrl().equals("")) {
			backId = info.getReverseIdentityId();
			bu.display(imgCardBack, info.getReverseIdentityUrl());
		}

		String photoDir = FileUtil.getImageDownloadDir(this);
		if (photoDir != null && photoDir.trim().length() != 0) {
			PHOTO_DIR = photoDir;
		} else {
			showShortToast("存储卡不存在");
		}

		// Each card always goes to the same file name, so a new pick overwrites the previous file,
		// and the upload sends whatever was saved last.
		cardFront = photoDir + "/cardfront.jpg";
		cardBack = photoDir + "/cardback.jpg";

		// 243×153 is exactly three times 81×51, so the output size keeps the same ratio as the
		// crop aspect.
		CROP_PERCENT_WIDTH = 81;
		CROP_PERCENT_HEIGHT = 51;
		CROP_WIDTH = 243;
		CROP_HEIGHT = 153;

		registUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/PerfectInfo/PerfectBaseInfo.aspx";
		hu = new HttpUtils();
		// Sharing the application's cookie store means this request sends the same cookies as
		// other clients configured with it.
		hu.configCookieStore(BaseApplication.getCookies());
		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		txtBirth.setOnClickListener(this);
		imgCardFront.setOnClickListener(this);
		imgCardBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Codes 1 and 2 match the gender values read from LoginInfo in initData; sex stays
				// 0 until one is chosen, which checkData rejects.
				switch (checkedId) {
				case R.id.rb_regist_info_sex_boy:
					sex = 1;
					break;
				case R.id.rb_regist_info_sex_girl:
					sex = 2;
					break;
				default:
					break;
				}
			}
		});
		imgSelectedListener = new ImgSelectedListener() {

			@Override
			public void onImgSelected(Bitmap bitmap, int picId) {
				// picId is the view ID that onClick passed to pickDialog, which is how the result
				// is routed to the right card.
				switch (picId) {
				case R.id.img_regist_info_cardid_front:
					imgCardFront.setImageBitmap(bitmap);
					ImageUtil.saveBitmapToFile(bitmap, cardFront);
					frontId = 0;
					isFrontUpload = true;
					break;
				case R.id.img_regist_info_cardid_back:
					imgCardBack.setImageBitmap(bitmap);
					ImageUtil.saveBitmapToFile(bitmap, cardBack);
					backId = 0;
					isBackUpload = true;
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist_info_next:
			name = etName.getText().toString().trim();
			email = etMail.getText().toString().trim();
			try {
				// name and email are trimmed first, so input made only of spaces counts as empty
				// and fails validation.
				if (checkData()) {

					params = new RequestParams();
					System.out.println("提交id:" + String.valueOf(info.getUserId()));
					MultipartEntity entity = new MultipartEntity();
					// StringBody can throw UnsupportedEncodingException; it is caught below, and
					// in that case nothing is sent and the dialog is never shown.
					entity.addPart("UserId",
							new StringBody(String.valueOf(info.getUserId())));
					entity.addPart("Name", new StringBody(name));
					entity.addPart("GenderType",
							new StringBody(String.valueOf(sex)));
					entity.addPart("Birthday", new StringBody(birth));
					entity.addPart("Email", new StringBody(email));
					entity.addPart("FrontIdentityId",
							new StringBody(String.valueOf(frontId)));
					entity.addPart("ReverseIdentityId",
							new StringBody(String.valueOf(backId)));

					// File parts are added only for newly picked images; otherwise the server
					// relies on the ID fields sent above.
					if (isFrontUpload) {
						entity.addPart("FrontIdentity", new FileBody(new File(
								cardFront)));
					}
					if (isBackUpload) {
						entity.addPart("ReverseIdentity", new FileBody(new File(
								cardBack)));
					}

					params.setBodyEntity(entity);
					mDialog.show();
					hu.send(HttpRequest.HttpMethod.POST, registUrl, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									if (mDialog.isShowing()) {
										mDialog.dismiss();
									}
									String result = responseInfo.result;
									System.out.println("regist_info_result->"
											+ result);
									Gson gson = new Gson();
									Type type = new TypeToken<MessageDataBean>() {
									}.getType();
									// The raw response is expected to be JSON in the
									// MessageDataBean shape, and its success flag decides between
									// moving on and showing the server's message.
									MessageDataBean message = gson.fromJson(
											result, type);
									if (message.isSuccess()) {
										Bundle bundle = new Bundle();
										// The same LoginInfo is forwarded so the next step works
										// on the same user.
										bundle.putSerializable("info", info);
										startActivity(
												RegistCertificateActivity.class,
												bundle);
									} else {
										showShortToast("提交失败，"
												+ message.getMessage());
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									if (mDialog.isShowing()) {
										mDialog.dismiss();
									}
									System.out.println("err:" + msg);
									// The progress dialog is dismissed on both paths, so a failure
									// leaves the form ready for another try.
									showShortToast("网络异常，请稍候再试...");
								}
							});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.txt_regist_info_birth:
			DatePickerDialog mDatePicker;
			mDatePicker = new DatePickerWithoutDayDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so picking March 1985 gives "1985-3",
							// with no zero padding, unlike the "1985-03" that the "yyyy-MM"
							// prefill would produce.
							birth = year + "-" + (monthOfYear + 1);
							txtBirth.setText(birth);
						}
					}, 1970, 1, 0);
			mDatePicker.show();
			break;
		case R.id.img_regist_info_cardid_front:
			// The card view's own ID is passed as the pick ID so that onImgSelected can tell front
			// from back.
			pickDialog(R.id.img_regist_info_cardid_front).show();
			break;
		case R.id.img_regist_info_cardid_back:
			pickDialog(R.id.img_regist_info_cardid_back).show();
			break;
		case R.id.img_title_left_03:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证信息
	 * 
	 * @return 验证结果
	 */
	private boolean checkData() {
		// The checks run in form order; only the first failing field shows a toast, and the method
		// returns true only when every field passes.
		boolean flag = false;
		if (name.equals("")) {
			showShortToast("请输入姓名！");
		} else if (sex == 0) {
			showShortToast("请选择性别！");
		} else if (birth.equals("")) {
			showShortToast("请选择出生日期！");
		} else if (email.equals("")) {
			showShortToast("请输入邮箱！");
		} else if (isFrontUpload == false && frontId == 0) {
			showShortToast("请上传身份证正面信息！");
		} else if (isBackUpload == false && backId == 0) {
			showShortToast("请上传身份证背面信息！");
		} else {
			flag = true;
		}
		return flag;
	}
}

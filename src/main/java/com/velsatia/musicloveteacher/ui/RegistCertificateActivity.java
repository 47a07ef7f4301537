/*
 * Collects a registering teacher's school name and diploma image, posts them to the server and
 * moves on to class registration. PickImgActivity hooks set the layout, inject the views, read the
 * LoginInfo passed as "info" and prefill any certificate already stored. Tapping the diploma opens
 * pickDialog, and the picked bitmap comes back through imgSelectedListener, which saves it to a
 * fixed file and marks it as updated. On next, checkData gates a multipart POST that carries
 * either the new file or the stored certificate id. The JSON reply decides whether to advance,
 * passing the same LoginInfo forward.
 */
package com.velsatia.musicloveteacher.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.lang.reflect.Type;

//注册时教师资质认证
public class RegistCertificateActivity extends PickImgActivity implements View.OnClickListener {

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in initViews and are null
	 * before that call.
	 */
	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtNext;
	@ViewInject(R.id.et_regist_certificate_school_name)
	private EditText etSchoolName;
	@ViewInject(R.id.img_regist_certificate_diploma)
	private ImageView imgCertificate;
	@ViewInject(R.id.btn_regist_certificate_next)
	private TextView btnNext;

	private String schoolName;
	private String certificate;
	/**
	 * Set only when a new bitmap is picked. Together with certificateId it decides whether a
	 * certificate exists and which multipart part is sent.
	 */
	private boolean isCertificateUpdate = false;

	private LoginInfo info;
	private CustomProgressDialog mDialog;
	private RequestParams params;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	
	/**
	 * Id of the first stored certificate, or 0 when there is none. checkData treats 0 as no stored
	 * certificate.
	 */
	private long certificateId = 0;
	private String registUrl;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_regist_certificate);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("教师资质认证");
		btnBack.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.GONE);

		info = (LoginInfo) getIntent().getSerializableExtra("info");
		System.out.println("userid:" + info.getUserId());

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_click_to_upload);
		
		etSchoolName.setText(info.getSchoolName());
		// Only the first certificate is used. Its id lets the submit reuse it without uploading a
		// file, and its path is loaded into the image view, which falls back to the upload
		// placeholder if loading fails.
		if (info.getCertificates() != null&&info.getCertificates().size()>0) {
			certificateId = info.getCertificates().get(0).getId();
			bitmapUtils.display(imgCertificate, info.getCertificates().get(0)
					.getPath());
		}

		// 获取文件下载目录
		String photoDir = FileUtil.getImageDownloadDir(this);
		if (photoDir == null || photoDir.trim().length() == 0) {
			showShortToast("存储卡不存在");
		} else {
			PHOTO_DIR = photoDir;
		}
		// Every picked image is written to this one path, so a later pick overwrites the earlier
		// one.
		certificate = photoDir + "/certificate.jpg";

		// Crop settings for the base picker. The 81:51 ratio matches the 243x153 output, since
		// 243/81 = 3 = 153/51.
		CROP_PERCENT_WIDTH = 81;
		CROP_PERCENT_HEIGHT = 51;
		CROP_WIDTH = 243;
		CROP_HEIGHT = 153;
		
		registUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/PerfectInfo/PerfectAptitudeInfo.aspx";
		httpUtils = new HttpUtils();
		// Shares the application's cookie store, so the POST sends the cookies the application
		// already holds.
		httpUtils.configCookieStore(BaseApplication.getCookies());
		mDialog = CustomProgressDialog.createDialog(RegistCertificateActivity.this,false);
	}
	
	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		imgCertificate.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// The base picker calls this with the chosen bitmap and the view id that was given to
		// pickDialog. Only the diploma id is handled.
		imgSelectedListener = new ImgSelectedListener() {
			@Override
			public void onImgSelected(Bitmap mBitmap, int picId) {
				switch (picId) {
				case R.id.img_regist_certificate_diploma:
					imgCertificate.setImageBitmap(mBitmap);
					ImageUtil.saveBitmapToFile(mBitmap, certificate);
					isCertificateUpdate = true;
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

	/**
	 * 检验数据
	 */
	private boolean checkData() {
		boolean flag = false;
		// onClick reads and trims schoolName just before this check, so input made only of spaces
		// counts as empty.
		if (schoolName.equals("")) {
			showShortToast("请输入毕业院校！");
		}else if(!isCertificateUpdate && certificateId == 0){
			showShortToast("请上传毕业证书！");
		}else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			finish();
			break;
		case R.id.img_regist_certificate_diploma:
			pickDialog(R.id.img_regist_certificate_diploma).show();
			break;
		case R.id.btn_regist_certificate_next:
			schoolName = etSchoolName.getText().toString().trim();
			try {
				if (checkData()) {
					params = new RequestParams();
					MultipartEntity mEntity = new MultipartEntity();
					mEntity.addPart("UserId", new StringBody(String.valueOf(info.getUserId())));
					mEntity.addPart("SchoolName", new StringBody(schoolName));
					// A new pick takes precedence and uploads the file at certificate. Otherwise
					// the stored id is sent so the existing attachment is referenced.
					if (isCertificateUpdate) {
						mEntity.addPart("CertificateAttachment",new FileBody(new File(certificate)));
					}else{
						mEntity.addPart("CertificateAttachmentIds", new StringBody(String.valueOf(certificateId)));
					}
					params.setBodyEntity(mEntity);
					
					// The dialog is shown before the asynchronous send and dismissed in both
					// callbacks.
					mDialog.show();
					httpUtils.send(HttpRequest.HttpMethod.POST, registUrl, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							String json = response.result;
							System.out.println("regist_certificate_result->"
									+ json);
							Gson gson = new Gson();
							Type type = new TypeToken<MessageDataBean>() {
							}.getType();
							MessageDataBean mMessageDataBean = gson.fromJson(
									json, type);
							// Only a successful reply advances to RegistClassActivity, carrying
							// the same LoginInfo under "info". This screen is not finished, so it
							// stays on the back stack.
							if (mMessageDataBean.isSuccess()) {
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("info", info);
								startActivity(RegistClassActivity.class, mBundle);
							} else {
								showShortToast("提交失败，"
										+ mMessageDataBean.getMessage());

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							System.out.println("err:" + msg);
							showShortToast("网络异常，请稍候再试...");

						}
					});
				}
			} catch (Exception e) {
				// Exceptions raised while building the multipart body or starting the send are
				// caught here and only printed.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}

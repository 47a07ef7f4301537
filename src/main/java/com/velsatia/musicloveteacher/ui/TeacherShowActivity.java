/*
 * Shows the teacher's photos in a grid and lets the user add one at a time, up to nine. The list
 * arrives in the launching intent under "images" and is returned under "imgs" with result code 24
 * when the screen closes. An addition runs through a chain of result requests. A gallery pick
 * (3024) or a camera capture (3026) leads to a square crop (3025). The cropped bitmap is written
 * as a JPEG to a fixed show.jpg and posted to the server. The photos the server sends back are
 * appended to the shared images list that the adapter displays.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.adapter.TeacherImageAdapter;
import com.velsatia.musicloveteacher.dialog.DialogUtil;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.utils.FileUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeacherShowActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {

	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.gv_star_teacher)
	private GridView gvStarTeacher;

	private Intent intent;
	/**
	 * Backs the grid adapter and is returned on exit. Uploads append to it, so it must never be
	 * null; initData replaces a missing extra with an empty list.
	 */
	private ArrayList<Photo> images;
	/**
	 * True while the adapter shows delete buttons. A long press sets it, and Back clears it before
	 * Back can close the screen.
	 */
	private boolean isShowDel = false;
	private TeacherImageAdapter adapter;
	protected View mShowView;
	/**
	 * Target file for the camera. The 3026 result reads it, so it is kept in instance state in
	 * case the activity is recreated while the camera runs.
	 */
	private File mCurrentPhotoFile;
	private File PHOTO_DIR = null;
	private String mFileName;
	/**
	 * Every cropped image overwrites this one path before it is uploaded, so only the latest crop
	 * exists on disk.
	 */
	private String mShowImg;

	private HttpUtils hu;
	/**
	 * Shown just before the upload and dismissed in both upload callbacks.
	 */
	private CustomProgressDialog mProgressDialog;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_teacher_show);
	}

	@Override
	protected void initViews() {
		// Binds the @ViewInject fields. All view fields stay null until this runs, and initData
		// and setListener dereference them.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText("图片展示");
		txtRight.setBackgroundResource(R.drawable.btn_teacher_add_images);
		txtRight.setVisibility(View.VISIBLE);
		intent = getIntent();
		// The adapter is built on this same list object, so later additions show up after
		// notifyDataSetChanged without rebuilding the adapter.
		images = intent.getParcelableArrayListExtra("images");//收到的图片列表
		if(images == null){
			//当为null 时，则创建一个新的对象
			images = new ArrayList<Photo>();
		}
		hu = new HttpUtils();
		// Shares the app-wide cookie store so the upload carries the existing session.
		hu.configCookieStore(BaseApplication.getCookies());
		// A cache expiry of 0 means each request goes to the server rather than reusing a cached
		// reply.
		hu.configCurrentHttpCacheExpiry(0);
		// 拍照产生的图片存储路径
		String photo_dir = FileUtil.getImageDownloadDir(this);
		// 上传的图片的路径
		mShowImg = photo_dir + "/show.jpg";
		if (photo_dir == null || photo_dir.trim().length() == 0) {
			showShortToast("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		adapter = new TeacherImageAdapter(this, images);
		gvStarTeacher.setAdapter(adapter);
		mProgressDialog = CustomProgressDialog.createDialog(this,false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		txtRight.setOnClickListener(this);
		gvStarTeacher.setOnItemClickListener(this);
		gvStarTeacher.setOnItemLongClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			backImgs();
			break;
		case R.id.txt_title_right_03:
			// The nine-photo cap is checked only here, before the chooser opens. With nine images
			// already shown, tapping add only shows the toast.
			if (images.size() >= 9) {
				showShortToast("最多只允许上传9张照片，继续上传请长按选择删除其他照片！");
				break;
			}
			selectPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择图片
	 */
	protected void selectPhoto() {
		// Builds the bottom chooser from its layout on every call. Each of its buttons first
		// removes the dialog through DialogUtil.
		mShowView = getLayoutInflater().inflate(R.layout.dialog_choose_avatar,
				null);
		Button btnAlbum = (Button) mShowView.findViewById(R.id.choose_album);
		Button btnCamera = (Button) mShowView.findViewById(R.id.choose_cam);
		Button btnCancel = (Button) mShowView.findViewById(R.id.choose_cancel);

		btnAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(TeacherShowActivity.this);
				Intent intent;
				try {
					// Asks any gallery app for an image. Request code 3024 routes the result to
					// the crop step in onActivityResult.
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					startActivityForResult(intent, 3024);
				} catch (ActivityNotFoundException e) {
					showShortToast("没有找到照片");
				}

			}
		});
		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(TeacherShowActivity.this);
				// 打开相机
				doPickPhotoAction();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(TeacherShowActivity.this);
			}
		});
		DialogUtil.showDialog(mShowView, Gravity.BOTTOM);
	}

	/**
	 * 存储卡可用时调用系统相机拍照
	 */
	private void doPickPhotoAction() {
		// 判断内存卡是否可用，可用的话就保存图片至内存卡；否则提示没有可用的内存卡
		String status = Environment.getExternalStorageState();
		// The camera is started only when external storage is mounted, because it must write the
		// full photo to a file.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showShortToast("没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 *
	 */
	protected void doTakePhoto() {
		try {
			// 使用系统当前时间规划图片名称
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			// 图片的输出地址，所以调用照相机输出的原图图片文件可以在Uri中获得
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent,
					3026);
		} catch (Exception e) {
			showShortToast("未找到系统相机程序");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the whole list plus the tapped position, so PhotoShowActivity can open at that
		// image.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("images", images);
		bundle.putInt("index", position);
		startActivity(PhotoShowActivity.class, bundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoFile", mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		System.out.println("requestCode:"+requestCode);
		System.out.println("resultCode:"+resultCode);
		// Cancelled or failed results are ignored, leaving the list unchanged.
		if (resultCode == RESULT_OK) {
			Intent intent;
			switch (requestCode) {
			case 3024:
				// 返回的URI
				Uri uri = mIntent.getData();
				if (uri != null) {
					System.out.println("uri->"+uri.getPath());
					// Requests a 1:1 crop scaled to 300x300. Because "return-data" is true, the
					// crop comes back as a bitmap in the "data" extra, which is read under 3025.
					intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					// aspectX aspectY 是宽 高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// outputX outputY 是输出图片的宽高
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 3025);
				} else {
					showShortToast("未在存储卡中找到这个文件");
				}
				break;
			case 3025:
				// 裁减之后获得的图片的路径
				String paths = mIntent.getStringExtra("PATH");
				LogUtils.d("裁剪后得到的图片的路径是 = " + paths);
				Bundle extras = mIntent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// Without a bitmap there is nothing to save, so the step stops with a toast.
					if (photo == null) {
						showShortToast("图片上传失败");
						break;
					}
					// 将裁剪后的图片保存到文件，再上传到服务器
					File file = new File(mShowImg);
					// Creates the parent directory and the file if needed, so the stream below can
					// open it.
					String path = file.getParent();
					if (path != null && !path.isEmpty()) {
						File filePath = new File(path);
						try {
							if (!filePath.exists())
								filePath.mkdirs();
							if (!file.exists())
								file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							// JPEG at quality 100. The finally block closes the stream even if
							// compress or flush throws.
							try {
								photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
							} finally {
								fos.close();
							}

						} catch (IOException e) {
							e.printStackTrace();
							showShortToast("图片上传失败");
							break;
						}
						RequestParams params = new RequestParams();
						// The saved file is sent as the "Img" body part.
						params.addBodyParameter("Img", file);
						mProgressDialog.show();
						hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/PhotoUpload/UploadPhoto.aspx",
								params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										if(mProgressDialog.isShowing()){
											mProgressDialog.dismiss();
										}
										String result = responseInfo.result;
										System.out.println("result ->"+result);
										Gson gson = new Gson();
										// The TypeToken keeps the generic type, so Gson builds a
										// list of Photo objects rather than untyped maps.
										Type type = new TypeToken<MessageDataBean<ArrayList<Photo>>>(){}.getType();
										MessageDataBean<ArrayList<Photo>> message = gson.fromJson(result, type);
										// Photos are appended only on success. The server's
										// message is shown either way.
										if(message.isSuccess()){
											ArrayList<Photo> photos = message.getData();
											images.addAll(photos);
											adapter.notifyDataSetChanged();
										} 
										showShortToast(message.getMessage());
									}
									
									@Override
									public void onFailure(HttpException error,
											String msg) {
										if(mProgressDialog.isShowing()){
											mProgressDialog.dismiss();
										}
										System.out.println("err ->"+msg);
										showShortToast("网络异常，请稍候再试！");
									}
								});
					}
				}
				break;
			case 3026:
				// The captured file goes into the same 1:1 300x300 crop as a gallery pick, also
				// returning under 3025.
				LogUtils.d("将要进行裁剪的图片的路径是 = "
						+ mCurrentPhotoFile.getPath());
				intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(mCurrentPhotoFile),
						"image/*");
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 3025);
				break;
			}
		}
	}

	/**
	 * 长按显示删除按钮
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// A long press on any item switches the whole grid into delete mode. Returning true
		// consumes the long press, so onItemClick does not also fire.
		isShowDel = true;
		adapter.showDelBtn(isShowDel);
		return true;
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// The first Back only leaves delete mode. The next Back returns the list.
		if (isShowDel) {
			isShowDel = false;
			adapter.showDelBtn(isShowDel);
		} else {
			backImgs();
		}
	}

	private void backImgs() {
		// Reuses the launching intent as the result data, so it carries its original extras plus
		// "imgs".
		intent.putParcelableArrayListExtra("imgs", images);
		setResult(24, intent);
		finish();
	}
}

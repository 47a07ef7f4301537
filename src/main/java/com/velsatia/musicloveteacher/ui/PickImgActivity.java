/*
 * Base activity for picking an image: pickDialog offers camera or album, and the choice launches a
 * system activity for a result. onActivityResult routes results by request code, sends camera and
 * album images to the system crop activity, and hands the cropped bitmap to imgSelectedListener
 * with the picId given to pickDialog. Subclasses set PHOTO_DIR, the crop sizes and the listener.
 * The camera file and picId are saved and restored so the chain still works if the activity is
 * recreated while a system screen is on top.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.inter.ImgSelectedListener;

import java.io.File;

/**
 * 选取图片的抽象类，拍照或从相册选取并裁剪后，通过imgSelectedListener回调选中的图片
 * 
 */
public abstract class PickImgActivity extends BaseActivity {
	/**
	 * 相片选着监听器
	 */
	protected ImgSelectedListener imgSelectedListener;
	/**
	 * Set when the camera is launched and read back in onActivityResult. Kept in the saved state,
	 * so the result still finds it when the activity was recreated while the camera was open.
	 */
	private String mFileName;
	/**
	 * Target file the camera writes to. onActivityResult reads it back in the camera case, and it
	 * is stored in the saved state under "photoFile".
	 */
	private File mCurrentPhotoFile;

	/**
	 * 相片存放路径
	 */
	protected String PHOTO_DIR = null;

	/**
	 * 图片裁剪，宽高比例
	 */
	protected int CROP_PERCENT_WIDTH = 1;
	protected int CROP_PERCENT_HEIGHT = 1;
	protected int CROP_WIDTH = 160;
	protected int CROP_HEIGHT = 160;
	/**
	 * Caller's tag for which image slot is being filled. pickDialog stores it, onImgSelected
	 * receives it, and it is kept in the saved state.
	 */
	protected int PIC_ID = 0;
	// 请求码

	/**
	 * 图片来自相机
	 */
	protected static final int INTENT_PHOTO_FROM_CAMERA = 100;
	/**
	 * 图片来自相册
	 */
	protected static final int INTENT_PHOTO_FROM_ALBUM = 101;
	/**
	 * 裁剪图片
	 */
	protected static final int INTENT_CUT_PHOTO = 102;

	/**
	 * 创建选择拍照或相册的对话框
	 */
	protected Dialog pickDialog(int picId) {
		// Stored first so the crop result, which arrives after one or two system activities, can
		// report which slot it belongs to.
		PIC_ID = picId;
		final Dialog mDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_upload_pictures, null);
		builder.setView(view);
		// Each button below cancels the dialog before acting, so the dialog does not stay open
		// behind the launched activity.
		mDialog = builder.create();

		view.findViewById(R.id.dialog_camara).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.cancel();
						startSystemIntent(INTENT_PHOTO_FROM_CAMERA);
					}
				});
		view.findViewById(R.id.dialog_selectfrom_phone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.cancel();
						startSystemIntent(INTENT_PHOTO_FROM_ALBUM);
					}
				});

		view.findViewById(R.id.dialog_dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		builder.setView(view);
		return mDialog;
	}


	/**
	 * 判断使用相机还是相册
	 * 
	 * @param requestCode
	 */
	private void startSystemIntent(int requestCode) {
		// Any request code other than camera or album does nothing.
		switch (requestCode) {
		case INTENT_PHOTO_FROM_CAMERA:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					// The name is the current millisecond count plus ".jpg", so each capture gets
					// its own file. PHOTO_DIR must be set by now; if it is null, File uses the
					// bare file name alone.
					mFileName = System.currentTimeMillis() + ".jpg";
					mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
					// If no camera app handles the intent, the exception is caught below and shown
					// as a toast.
					startActivityForResult(intentFromCapture,
							INTENT_PHOTO_FROM_CAMERA);
				} catch (Exception e) {
					showShortToast("未找到系统相机程序");
				}
			} else {
				showShortToast("没有可用的存储卡");
			}
			break;

		case INTENT_PHOTO_FROM_ALBUM:
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, INTENT_PHOTO_FROM_ALBUM);
			} catch (Exception e) {
				showShortToast("没有找到照片");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing reaches the listener.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			switch (requestCode) {
			case INTENT_PHOTO_FROM_CAMERA:
				Log.d("photo", "将要裁剪的图片路径是:" + mCurrentPhotoFile.getPath());
				// The camera saved its picture to the EXTRA_OUTPUT file, so the image is taken
				// from the field rather than from data.
				uri = Uri.fromFile(mCurrentPhotoFile);
				startPhotoZoom(uri);
				break;
			case INTENT_PHOTO_FROM_ALBUM:
				uri = data.getData();
				if (uri != null) {
					Log.d("photo", "从相册中获取的图片路径:" + uri.getPath());
					startPhotoZoom(uri);
				} else {
					showShortToast("未在存储卡中找到这个文件");
				}
				break;
			case INTENT_CUT_PHOTO:
				Log.d("photo", "裁剪后的图片路径是:" + data.getStringExtra("PATH"));
				// Because return-data is set, the cropped image comes back as a Bitmap in the
				// "data" extra, for example 160 by 160 pixels with the default sizes.
				Bundle extras = data.getExtras();
				if (extras != null) {
					// With no listener set, the cropped bitmap is dropped.
					if (imgSelectedListener != null) {
						Bitmap photo = extras.getParcelable("data");
						imgSelectedListener.onImgSelected(photo, PIC_ID);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the activity can be recreated while the camera or crop screen is in front,
		// and onActivityResult needs both values afterwards.
		outState.putSerializable("photoFile", mCurrentPhotoFile);
		outState.putInt("picId", PIC_ID);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
		PIC_ID = savedInstanceState.getInt("picId");
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// 调用系统裁剪
		Intent intentCut = new Intent("com.android.camera.action.CROP");
		// Asks the system crop activity for a crop at ratio
		// CROP_PERCENT_WIDTH:CROP_PERCENT_HEIGHT, scaled to CROP_WIDTH by CROP_HEIGHT. With the
		// defaults 1:1 and 160, this gives a square 160-pixel image.
		intentCut.setDataAndType(uri, "image/*");

		intentCut.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intentCut.putExtra("aspectX", CROP_PERCENT_WIDTH);
		intentCut.putExtra("aspectY", CROP_PERCENT_HEIGHT);
		// outputX outputY 是裁剪图片宽高
		intentCut.putExtra("outputX", CROP_WIDTH);
		intentCut.putExtra("outputY", CROP_HEIGHT);
		intentCut.putExtra("return-data", true);

		startActivityForResult(intentCut, INTENT_CUT_PHOTO);
	}

}

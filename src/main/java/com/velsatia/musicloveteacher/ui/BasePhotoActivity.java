package com.velsatia.musicloveteacher.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.dialog.DialogUtil;

import java.io.File;

/**
 * Base screen offering a bottom dialog to pick a photo from the gallery or take one with the
 * camera. The gallery is opened with request code 3021 and the camera with 3023. Subclasses
 * therefore handle the results under those codes. The camera path writes to a new file inside
 * PHOTO_DIR, and mCurrentPhotoFile records that file so the result handler can find it. PHOTO_DIR
 * starts as null and is never assigned here. If it stays null, new File(null, name) resolves the
 * name against the working directory.
 */
public abstract class BasePhotoActivity extends BaseActivity {
	/** 拍照的图片存储路径 */
	protected File PHOTO_DIR = null;
	/** 图片名称 */
	protected String mFileName;
	protected View mShowView;
	/** 拍照的照片存储位置 */
	protected File mCurrentPhotoFile;
	protected String mShowImg;

	/**
	 * 显示dialog
	 */
	protected void selectPhoto() {
		// The dialog view is inflated again on every call, and its three buttons are wired before
		// it is shown.
		mShowView = getLayoutInflater().inflate(R.layout.dialog_choose_avatar, null);
		Button choose_album = (Button) mShowView.findViewById(R.id.choose_album);
		Button choose_cam = (Button) mShowView.findViewById(R.id.choose_cam);
		Button choose_cancel = (Button) mShowView.findViewById(R.id.choose_cancel);

		choose_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开相册
				DialogUtil.removeDialog(BasePhotoActivity.this);
				try {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					// If no app can handle the pick intent, a toast is shown instead of crashing.
					startActivityForResult(intent, 3021);
				} catch (ActivityNotFoundException e) {
					showShortToast("没有找到照片");
				}
			}
		});

		choose_cam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开摄像头
				DialogUtil.removeDialog(BasePhotoActivity.this);
				doPickPhotoAction();
			}
		});

		choose_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消选择
				DialogUtil.removeDialog(BasePhotoActivity.this);
			}
		});

		DialogUtil.showDialog(mShowView, Gravity.BOTTOM);
	}

	private void doPickPhotoAction() {

		// The camera is launched only when external storage is mounted; otherwise a toast is
		// shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showShortToast("没有可用的存储卡");
		}

	}

	/**
	 * 用户选择拍照后的程序处理
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

			// 使用系统当期时间加一个后缀定义图片名字
			mFileName = System.currentTimeMillis() + ".jpg";
			// The file name comes from the current time in milliseconds, such as <millis>.jpg.
			// Photos taken at different moments therefore get distinct files.
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			// The camera writes its image to mCurrentPhotoFile through EXTRA_OUTPUT. Any exception
			// while launching it is reported as a missing camera app.
			startActivityForResult(intent, 3023);
		} catch (Exception e) {
			showShortToast("未找到系统相机程序");
		}

	}

}

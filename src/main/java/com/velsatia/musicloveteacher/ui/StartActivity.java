/*
 * A splash screen starts InitDataService and asks the server for the latest app version. The
 * network callbacks post codes to MyHandler: 0 means update info arrived, 1 means none, and 2
 * means an APK finished downloading. For code 0, updateType picks the next step: 0 goes straight
 * on, 1 offers an optional update, and 2 shows a single-button update prompt. A downloaded APK is
 * installed only if its package name and signatures match the installed app; a mismatch or a
 * failed download posts 0 again, so the prompt comes back. gotoMainPage stores the screen size,
 * waits NUM_START ms off the UI thread, and then opens the home or login screen.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.utils.FileUtils;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.UpdateInfo;
import com.velsatia.musicloveteacher.service.InitDataService;
import com.velsatia.musicloveteacher.utils.LoginUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class StartActivity extends BaseActivity {
	/**
	 * Splash delay in milliseconds (2000 = 2 s), slept in gotoMainPage before leaving.
	 */
	private static final int NUM_START = 2000;
	private MyHandler mHandler;
	/**
	 * Replaced by the first server entry when the version check succeeds; MyHandler reads its
	 * updateType and downloadApk reads its download URL.
	 */
	private UpdateInfo info = new UpdateInfo();
	/**
	 * Static so that the static showDialog can build AlertDialogs; it is set in initData and
	 * finished after the installer starts.
	 */
	private static Activity context;
	private String currentVersionName;
	private String versionUrl;
	private HttpUtils hu;
	private RequestParams params;
	private ProgressDialog mProgressBar;
	private ProgressDialog checkDialog;
	private String path = "";
	/**
	 * Default name; checkVersion replaces it with the version number plus the current millis, so
	 * each download gets its own file name.
	 */
	private String fileName = "MusicLove.apk";
	/**
	 * Built in downloadApk and read again when message 2 reaches the handler.
	 */
	private String fullName = "";
	private BaseApplication app;

	@Override
	protected void initPreViewAction() {
		// 将该activity添加到activity管理工具中
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_start);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void initData() {
		this.app = BaseApplication.getInstance();
		context = this;
		versionUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/AppVersion/GetLastAppVersion.aspx";
		currentVersionName = getVersion();
		hu = new HttpUtils();
		// Connect and read timeouts of 3 s each, so an unreachable server soon lands in onFailure,
		// which goes straight to the main page.
		hu.configTimeout(3000);
		hu.configSoTimeout(3000);
		params = new RequestParams();
		checkDialog = getProgressDialog("", "发现新版本，是否更新？", false);
		mHandler = new MyHandler();
	}

	@Override
	protected void setMoreAction() {
		// 启动初始化数据服务
		Intent intent = new Intent(this, InitDataService.class);
		startService(intent);
		// The data service is started first, and navigation waits until the version check answers.
		checkVersion();
	}

	private void gotoMainPage() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The stored screen size is used by other screens, for example SetClassDialogActivity
		// sizes its window from the width.
		app.setScreenWidth(dm.widthPixels);
		app.setScreenHeight(dm.heightPixels);
		// The 2 s wait runs on a worker thread, so the UI thread is not blocked during the splash.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(StartActivity.NUM_START);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (LoginUtil.isLogin(StartActivity.this)) {
					startActivity(HomeActivity.class);
				} else {
					startActivity(LoginActivity.class);
				}
				// The splash finishes after the next screen is started, so Back does not return to
				// it.
				finish();
			}
		}).start();
	}

	/**
	 * With rightBtn null, one positive button is shown (the forced update); with both labels set,
	 * a positive and a negative button are shown; with leftBtn null and rightBtn set, nothing is
	 * shown. The dialogs cannot be cancelled, so the user must press a button, and a null handler
	 * only dismisses the dialog.
	 */
	private static void showDialog(String title, String message,
			String leftBtn, String rightBtn, final DialogHandler lHandler,
			final DialogHandler rHandler) {
		if (rightBtn == null) {
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message).setCancelable(false)
					.setPositiveButton(leftBtn, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (lHandler != null) {
								lHandler.click();
							}
						}
					}).create().show();
		} else {
			if (leftBtn != null && rightBtn != null) {
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(leftBtn, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (lHandler != null) {
									lHandler.click();
								}
							}
						})
						.setNegativeButton(rightBtn, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (rHandler != null) {
									rHandler.click();
								}
							}
						}).create().show();
			}
		}
	}

	/**
	 * Returns the installed versionName, or "" if the lookup throws; the result is sent as
	 * currentVersion.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private void checkVersion() {
		// 检测更新
		params.addQueryStringParameter("appType", "1");
		params.addQueryStringParameter("currentVersion", currentVersionName);

		hu.send(HttpRequest.HttpMethod.GET, versionUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("result->" + result);
						Gson gson = new Gson();
						Type type = new TypeToken<MessageDataBean<List<UpdateInfo>>>() {
						}.getType();
						MessageDataBean<List<UpdateInfo>> message = gson
								.fromJson(result, type);
						// Parsing happens in the callback, and the result is posted to mHandler,
						// which was created in initData and handles messages on that thread's
						// looper.
						Message msg = mHandler.obtainMessage();
						if (message.isSuccess()) {
							// Only the first entry of the returned list is used.
							info = message.getData().get(0);
							fileName = "MusicLoveTeacher_V"
									+ info.getVersionNumber()
									+ System.currentTimeMillis() + ".apk";
							msg.what = 0;
						} else {
							msg.what = 1;
						}
						msg.sendToTarget();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("error->" + msg);
						gotoMainPage();
					}
				});
	}

	private interface DialogHandler {
		public void click();
	}

	/**
	 * A small state machine keyed by msg.what; each network result arrives here, so dialogs and
	 * navigation happen in one place.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 提示用户版本信息
				int updateType = info.getUpdateType();
				if (updateType == 0) {
					gotoMainPage();
				} else if (updateType == 1) {
					showDialog("版本更新", "检测到新的版本，是否现在更新？", "立即更新", "以后再说",
							new DialogHandler() {

								@Override
								public void click() {
									if (checkEnvironment()) {
										downloadApk();
									} else {
										// If storage is unavailable, message 0 is re-sent, so the
										// same prompt reappears; for a forced update this is the
										// only way forward.
										mHandler.sendEmptyMessage(0);
									}
								}
							}, new DialogHandler() {

								@Override
								public void click() {
									gotoMainPage();
								}
							});
				} else if (updateType == 2) {
					showDialog("版本更新", "检测到新的版本，点击确定更新到最新版本", "确定", null,
							new DialogHandler() {

								@Override
								public void click() {
									if (checkEnvironment()) {
										downloadApk();
									} else {
										mHandler.sendEmptyMessage(0);
									}
								}
							}, null);
				}
				break;
			case 1:
				// 没有版本信息时直接进入主页
				gotoMainPage();
				break;
			case 2:
				// Code 2 arrives only from a successful download, after fullName has been set.
				replaceLaunchApk(fullName);
				break;
			}
		}
	}

	/**
	 * Requires an SD card and at least 20 MB usable; for example 15 MB shows the space toast and
	 * returns false.
	 */
	private boolean checkEnvironment() {
		boolean result = false;
		if (!FileUtils.isSdcardExist()) {
			showShortToast("未检测到存储卡存在！");
		} else if (getUsableStorage() < 20) {
			showShortToast("存储卡剩余的空间不足，请删掉部分文件保证有可用的安装空间!");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Free space in whole MB, for example 5000 free blocks × 4096 bytes = 20,480,000 bytes, which
	 * is 19 MB after integer division and so fails the 20 MB check. It returns -1 when storage is
	 * not mounted, which also fails that check.
	 */
	private static long getUsableStorage() {
		long usable = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			usable = availableBlocks * blockSize / 1024 / 1024;
		}
		return usable;
	}

	private void downloadApk() {
		path = Environment.getExternalStorageDirectory().getPath()
				+ "/Download";
		FileUtils.createDirFile(path);
		// The directory and an empty target file are created before the download writes to
		// fullName.
		fullName = path + "/" + fileName;
		FileUtils.createNewFile(fullName);
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressBar.setTitle("版本更新");
		mProgressBar.setIcon(R.drawable.ic_launcher);
		mProgressBar.setMessage("正在下载，请稍候...");
		mProgressBar.setCancelable(false);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.show();
		System.out.println("url->" + info.getDownloadUrl());
		System.out.println("fullName->" + fullName);
		hu.download(info.getDownloadUrl(), fullName, true, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						System.out.println("current:" + current);
						System.out.println("total:" + total);
						// Multiplying before dividing keeps integer precision: 3 MB of 12 MB gives
						// 100 × 3145728 / 12582912 = 25.
						mProgressBar.setProgress((int) (100 * current / total));
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}
						System.out.println("success");
						Message msg = mHandler.obtainMessage();
						// Installation is handed to the handler as message 2 rather than done
						// inside the callback.
						msg.what = 2;
						msg.sendToTarget();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}
						System.out.println("err->" + msg);
						showShortToast("下载失败...");
						// 再次提示更新，可重试
						mHandler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has a signature array equal to the installed one; any exception gives
	 * false.
	 */
	private boolean matchesInstalledSignature(String apkpath) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apkpath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void replaceLaunchApk(String apkpath) {
		File file = new File(apkpath);
		// A missing file does nothing, and the user stays on the splash screen.
		if (file.exists()) {
			if (!matchesInstalledSignature(apkpath)) {
				// A mismatched APK is deleted, and message 0 re-offers the update.
				file.delete();
				showShortToast("下载失败...");
				mHandler.sendEmptyMessage(0);
				return;
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The file URI with the package-archive MIME type opens the system installer in a new
			// task, and then the splash finishes.
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			context.finish();
		}
	}
}

/*
 * Shows a teacher's own profile and lets them edit it. During setup, initData loads the top-level
 * categories from the local database into categorySparse, categoryItems and checkedItems.
 * setMoreAction then fetches the profile over HTTP and fills the views. Only after that succeeds
 * does it attach the edit listeners, so no edit handler runs before info is set. Each server edit
 * copies every profile field from info, swaps in the one changed value, and posts it through
 * changeInfo, which replaces info and redraws from the reply. Avatar changes go from album or
 * camera to crop, then to the header file, then to upload.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.dialog.DialogUtil;
import com.velsatia.musicloveteacher.entity.Avatar;
import com.velsatia.musicloveteacher.entity.Category;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.MyInfo;
import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.utils.FileUtil;
import com.velsatia.musicloveteacher.utils.NameUtil;
import com.velsatia.musicloveteacher.utils.StringUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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
import java.util.List;

/**
 * 我的界面
 */
public class MyAvtivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.img_title_left_02)
	private ImageView btnBack;

	@ViewInject(R.id.img_teacher_info_modify_seniority)
	private ImageView btnModifySeniority;

	@ViewInject(R.id.img_teacher_info_modify_price)
	private ImageView btnModifyPrice;

	@ViewInject(R.id.img_teacher_info_logo)
	private ImageView imgLogo;

	@ViewInject(R.id.txt_teacher_info_name)
	private TextView txtName;

	@ViewInject(R.id.txt_teacher_info_sex)
	private TextView txtSex;

	@ViewInject(R.id.txt_teacher_info_age)
	private TextView txtAge;

	@ViewInject(R.id.txt_teacher_info_phone)
	private TextView txtPhone;

	@ViewInject(R.id.et_teacher_info_seniority)
	private EditText etSeniority;

	@ViewInject(R.id.et_teacher_info_class_price)
	private EditText etPrice;

	@ViewInject(R.id.txt_teacher_info__class_location)
	private TextView txtLocation;

	@ViewInject(R.id.txt_teacher_info_major)
	private TextView txtMajor;

	@ViewInject(R.id.rg_teacher_info_sms_warning)
	private RadioGroup rgSmsWarning;

	@ViewInject(R.id.ll_teacher_info_class_location)
	private LinearLayout llLocation;
	
	@ViewInject(R.id.rl_teacher_info_intro)
	private RelativeLayout rlIntro;
	
	@ViewInject(R.id.rl_teacher_info_motto)
	private RelativeLayout rlMotto;
	
	@ViewInject(R.id.rl_teacher_info_change_password)
	private RelativeLayout rlChangePasswd;
	
	@ViewInject(R.id.rl_teacher_info_img_show)
	private RelativeLayout rlImgShow;
	
	@ViewInject(R.id.rl_teacher_info_logo)
	private RelativeLayout rlLogo;

	@ViewInject(R.id.btn_my_exit_login)
	private Button btnLogOut;

	@ViewInject(R.id.txt_title_center_02)
	private TextView txtTitle;
	
	@ViewInject(R.id.rl_teacher_info_major)
	private RelativeLayout rlMajor;

	/**
	 * One client for every request here; initData gives it the application's cookie store and sets
	 * its cache expiry to zero.
	 */
	private HttpUtils hu;

	private DbUtils du;

	private BaseApplication app;

	private BitmapUtils bu;

	private String myUrl;

	/**
	 * Null until the profile GET succeeds, and replaced after every successful changeInfo. Each
	 * edit copies its unchanged fields from here.
	 */
	private MyInfo info;

	private Bundle bundle;

	/**
	 * Entry i marks whether the category at position i is chosen. Positions come from
	 * categorySparse through indexOfKey and keyAt, and categoryItems supplies the dialog labels.
	 * It starts empty, so the majors dialog shows no items when no categories were loaded.
	 */
	private boolean[] checkedItems = new boolean[0];

	private String[] categoryItems = new String[0];

	/**
	 * Maps CategoryId to Category for the top-level categories. SparseArray keeps its keys in
	 * ascending order, so indexOfKey and keyAt positions follow id order.
	 */
	private SparseArray<Category> categorySparse;
	
	private LayoutInflater mInflater;
	
	private View mAvatarView;
	
	/**
	 * Stays null when the image download directory is blank.
	 */
	private File PHOTO_DIR = null;

	/**
	 * Saved in onSaveInstanceState, so request 3023 can still find the capture if the activity is
	 * recreated while the camera is open.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	private String mFileName;

	/**
	 * Fixed file path that every crop result overwrites before it is uploaded as the avatar.
	 */
	private String mHeaderName;
	
	/**
	 * Toggled by changeSeniorityInput. True means the field is open for typing, and the click that
	 * closes it submits the value.
	 */
	private boolean isSeniorityEnable = false;
	
	/**
	 * Same open/submit toggle as isSeniorityEnable, but for the price field.
	 */
	private boolean isPriceEnable = false;
	

	/**
	 * Shown only around the profile GET in setMoreAction and dismissed in both of its callbacks.
	 */
	private CustomProgressDialog mDialog;

	@Override
	protected void initPreViewAction() {
		// Registers this activity with AppManager before the layout is set.
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my);
	}

	@Override
	protected void initViews() {
		// Must run after the layout is set, because it resolves the @ViewInject ids against it.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("我的");
		app = BaseApplication.getInstance();
		hu = new HttpUtils();

		// Sharing the application-wide cookie store lets these requests carry whatever cookies the
		// app already holds. Zero expiry keeps the profile GET from being answered from cache.
		hu.configCookieStore(BaseApplication.getCookies());
		hu.configCurrentHttpCacheExpiry(0);
		du = DbUtils.create(this);
		categorySparse = new SparseArray<Category>();
		myUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/UserSpace/TeacherPersonalInfo.aspx";

		bu = new BitmapUtils(this);
		bu.configDefaultLoadFailedImage(R.drawable.img_logo_default);
		mDialog = CustomProgressDialog.createDialog(this, false);
		mInflater = LayoutInflater.from(this);
		// mHeaderName is built before the blank check, so it is set even when no storage directory
		// is available.
		String photo_dir = FileUtil.getImageDownloadDir(this);
		mHeaderName = photo_dir + "/" + "header.jpg";
		if (photo_dir == null || photo_dir.trim().length() == 0) {
			showShortToast("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}

		try {
			// Only rows with ParentId 0 are loaded. The arrays are sized to that count. On a null
			// result or a DbException they stay at length zero.
			List<Category> categories = du.findAll(Selector.from(Category.class)
					.where("ParentId", "=", "0"));
			if (categories != null) {
				int size = categories.size();
				categoryItems = new String[size];
				checkedItems = new boolean[size];
				for (int i = 0; i < categories.size(); ++i) {
					// Keying by id lets course ids from the profile be looked up directly.
					categorySparse.put(categories.get(i).getCategoryId(),
							categories.get(i));
					categoryItems[i] = categories.get(i).getCategoryName();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		// Only back and logout work before the profile loads. The rest are wired in
		// setMoreListener once info exists.
		btnBack.setOnClickListener(this);
		btnLogOut.setOnClickListener(this);
	}

	/**
	 * These handlers read info, so they are attached only after a successful profile load.
	 */
	private void setMoreListener() {
		llLocation.setOnClickListener(this);
		rlIntro.setOnClickListener(this);
		rlMotto.setOnClickListener(this);
		rlImgShow.setOnClickListener(this);
		rlLogo.setOnClickListener(this);
		btnModifyPrice.setOnClickListener(this);
		btnModifySeniority.setOnClickListener(this);
		txtMajor.setOnClickListener(this);
		rlChangePasswd.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {
		mDialog.show();
		hu.send(HttpRequest.HttpMethod.GET, myUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// The reply is a MessageDataBean wrapping a list of MyInfo, and only its
						// first element is used.
						String result = responseInfo.result;
						System.out.println("result->" + result);
						Gson gson = new Gson();
						Type type = new TypeToken<MessageDataBean<List<MyInfo>>>() {
						}.getType();
						MessageDataBean<List<MyInfo>> message = gson.fromJson(
								result, type);
						if (message.isSuccess()) {
							info = message.getData().get(0);
							txtName.setText(info.getName());
							txtSex.setText(NameUtil.getSexName(info.getGender()));
							txtAge.setText(info.getAge() + "岁");
							txtPhone.setText(info.getMobile());
							bu.display(imgLogo, info.getAvatar());
							txtLocation.setText(info.getAddress());
							etSeniority.setText(String.valueOf(info
									.getSeniority()));
							etPrice.setText(String.valueOf(info.getPrice()));
							// Course ids that are not among the local top-level categories are
							// skipped. Each one found marks its position in checkedItems and adds
							// its name. Example: courses [3, 7] where only 3 is local at position
							// 1 set checkedItems[1] and show just that category's name. Names are
							// comma-separated.
							if (info.getCourses() != null) {
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < info.getCourses().size(); ++i) {
									int categoryId = info.getCourses().get(i);
									int index = categorySparse
											.indexOfKey(categoryId);
									if (index < 0) {// 不在本地一级专业中
										continue;
									}
									checkedItems[index] = true;
									Category category = categorySparse
											.get(categoryId);
									String name = category.getCategoryName();
									if (sb.length() > 0) {
										sb.append(",");
									}
									sb.append(name);
								}
								txtMajor.setText(sb);
							}
							// Listeners are attached only on success. A rejected reply shows the
							// server's message and leaves the edit views inert.
							setMoreListener();
						} else {
							showShortToast(message.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						System.out.println("err:" + msg);
						// A transport failure shows a generic network toast. Each button in the
						// avatar chooser removes the bottom dialog before acting.
						showShortToast("网络异常，请稍候再试！");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Bottom sheet offering album, camera or cancel.
		case R.id.rl_teacher_info_logo:
			mAvatarView = mInflater.inflate(R.layout.dialog_choose_avatar, null);
			Button btnAlbum = (Button) mAvatarView.findViewById(R.id.choose_album);
			Button btnCamera = (Button) mAvatarView.findViewById(R.id.choose_cam);
			Button btnCancel = (Button) mAvatarView.findViewById(R.id.choose_cancel);
			
			btnAlbum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.removeDialog(MyAvtivity.this);
					Intent intent;
					try {
						intent = new Intent(Intent.ACTION_PICK, null);
						intent.setType("image/*");
						startActivityForResult(intent, 3021);
					} catch (ActivityNotFoundException e) {
						showShortToast("没有找到照片");
					}
				}
			});
			btnCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.removeDialog(MyAvtivity.this);
					// Camera path: the storage check happens first, then capture with result 3023.
					doPickPhotoAction();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.removeDialog(MyAvtivity.this);
				}
			});
			DialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
			break;
		case R.id.ll_teacher_info_class_location:
			// PickPositionActivity answers with result code 18 plus address, latitude and
			// longitude, which onActivityResult posts.
			Intent intent = new Intent(this, PickPositionActivity.class);
			startActivityForResult(intent, 17);
			break;
		case R.id.img_teacher_info_modify_seniority:
			// Two clicks per edit. The first opens the field, so isSeniorityEnable is true and
			// nothing is sent. The second closes it and submits. Empty text toggles again to
			// reopen the field. Example: open the field, type 5, click again: the field closes and
			// Seniority "5" is posted.
			changeSeniorityInput();
			if (!isSeniorityEnable) {
				String seniority = etSeniority.getText().toString();
				if (seniority.equals("")) {
					showShortToast("请输入正确的教龄！");
					changeSeniorityInput();
				} else {
					// Every profile field is sent, with the unchanged ones copied from info, so
					// only Seniority differs from the stored values.
					RequestParams params = new RequestParams();
					params.addBodyParameter("TeacherId",
							String.valueOf(info.getTeacherId()));
					params.addBodyParameter("Address", info.getAddress());
					params.addBodyParameter("Longitude", String.valueOf(info.getLongitude()));
					params.addBodyParameter("Latitude", String.valueOf(info.getLatitude()));
					params.addBodyParameter("Price", String.valueOf(info
							.getPrice()));
					params.addBodyParameter("Seniority", seniority);
					params.addBodyParameter("Motto", info.getMotto());
					params.addBodyParameter("Introduction", info.getIntroduction());
					params.addBodyParameter("Courses", StringUtil.listToString(
							info.getCourses()));
					// Flag 0 means there is no extra local state to commit after the reply.
					changeInfo(params, 0, 0);
				}
			}
			break;
		case R.id.img_teacher_info_modify_price:
			// Same open/submit toggle as seniority, but only Price comes from the field.
			changePriceInput();
			if (!isPriceEnable) {
				String price = etPrice.getText().toString();
				if (price.equals("")) {
					showShortToast("请输入正确的价格！");
					changePriceInput();
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("TeacherId",
							String.valueOf(info.getTeacherId()));
					params.addBodyParameter("Address", info.getAddress());
					params.addBodyParameter("Longitude", String.valueOf(info.getLongitude()));
					params.addBodyParameter("Latitude", String.valueOf(info.getLatitude()));
					params.addBodyParameter("Price", price);
					params.addBodyParameter("Seniority", String.valueOf(info.getSeniority()));
					params.addBodyParameter("Motto", info.getMotto());
					params.addBodyParameter("Introduction", info.getIntroduction());
					params.addBodyParameter("Courses", StringUtil.listToString(
							info.getCourses()));
					changeInfo(params, 0, 0);
				}
			}
			break;
		case R.id.rl_teacher_info_intro:
			// Intro and motto share IntroEditActivity, told apart by the type extra, 308 or 342.
			// Their results, 20 and 22, update info only locally.
			if (info != null) {
				Intent i = new Intent(this, IntroEditActivity.class);
				i.putExtra("type", 308);
				i.putExtra("info", info);
				startActivityForResult(i, 19);
			}
			break;
		case R.id.rl_teacher_info_motto:
			if (info != null) {
				Intent m = new Intent(this, IntroEditActivity.class);
				m.putExtra("type", 342);
				m.putExtra("info", info);
				startActivityForResult(m, 21);
			}
			break;
		case R.id.rl_teacher_info_img_show:
			// Copies the photos into an ArrayList so they can travel as a parcelable extra. Result
			// 24 returns the replacement list.
			ArrayList<Photo> images = new ArrayList<Photo>();
			images.addAll(info.getPhotos());
			System.out.println("images.size = " + images.size());
			Intent tsIntent = new Intent(this, TeacherShowActivity.class);
			tsIntent.putParcelableArrayListExtra("images", images);
			startActivityForResult(tsIntent, 23);
			break;
		case R.id.txt_teacher_info_major:
			// Ticks go into a clone, so checkedItems changes only when the server accepts the new
			// list (flag 1 in changeInfo). Cancel discards the clone.
			final boolean[] tempCheckItems = checkedItems.clone();
			new AlertDialog.Builder(this)
			.setTitle("专业")
			.setMultiChoiceItems(categoryItems, tempCheckItems,
					new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					tempCheckItems[which] = isChecked;
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("TeacherId",
							String.valueOf(info.getTeacherId()));
					params.addBodyParameter("Address", info.getAddress());
					params.addBodyParameter("Longitude", String.valueOf(info
							.getLongitude()));
					params.addBodyParameter("Latitude", String.valueOf(info
							.getLatitude()));
					params.addBodyParameter("Price", String.valueOf(info
							.getPrice()));
					params.addBodyParameter("Seniority", String.valueOf(info
							.getSeniority()));
					params.addBodyParameter("Motto", info.getMotto());
					params.addBodyParameter("Introduction",
							info.getIntroduction());
					List<Integer> tempList = new ArrayList<Integer>();
					// Checked positions become category ids through keyAt. Example: keys [2, 5, 9]
					// with positions 0 and 2 checked give [2, 9].
					for (int j = 0; j < tempCheckItems.length; ++j) {
						if (tempCheckItems[j]) {
							tempList.add(categorySparse.keyAt(j));
						}
					}

					System.out.println(StringUtil
							.listToString(tempList));

					params.addBodyParameter("Courses", StringUtil
							.listToString(tempList));
					changeInfo(params, 1, new Object[] { tempCheckItems });
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		case R.id.rl_teacher_info_change_password:
			startActivity(ChangePasswordActivity.class);
			break;
		case R.id.btn_my_exit_login:
			new AlertDialog.Builder(this).setTitle("退出登录").setMessage("确定要退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout POST. Only on success does it clear the login, stop JPush,
							// open LoginActivity, set result 32 and finish. The server message is
							// toasted in every reply.
							hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Account/Logout.aspx",
							new RequestCallBack<String>() {
						
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									System.out.println("result->" + result);
									Gson gson = new Gson();
									Type type = new TypeToken<MessageDataBean<String>>(){}.getType();
									MessageDataBean<String> message = gson.fromJson(result, type);
									if (message.isSuccess()) {
										app.exitLogin();
										JPushInterface.stopPush(app);
										startActivity(LoginActivity.class);
										setResult(32);
										finish();
									}
									showShortToast(message.getMessage());
								}
						
								@Override
								public void onFailure(HttpException error, String msg) {
									showShortToast("网络异常，请稍候再试！");
								}
							});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		case R.id.img_title_left_02:
			// Falls through into default, which only breaks.
			finish();
		default:
			break;
		}
	}

	/**
	 * Flips the price field between open and closed, setting enabled and focusability together.
	 * Opening also focuses the field, toggles the soft keyboard and moves the cursor to the end of
	 * the text.
	 */
	private void changePriceInput() {
		isPriceEnable = !isPriceEnable;
		etPrice.setEnabled(isPriceEnable);
		etPrice.setFocusable(isPriceEnable);
		etPrice.setFocusableInTouchMode(isPriceEnable);
		if (isPriceEnable) {
			etPrice.requestFocus();
			InputMethodManager imm = (InputMethodManager) etPrice.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			Editable etext = etPrice.getEditableText();
			Selection.setSelection(etext, etext.length());
		}
	}

	/**
	 * Seniority counterpart of changePriceInput, driven by isSeniorityEnable.
	 */
	private void changeSeniorityInput() {
		isSeniorityEnable = !isSeniorityEnable;
		etSeniority.setEnabled(isSeniorityEnable);
		etSeniority.setFocusable(isSeniorityEnable);
		etSeniority.setFocusableInTouchMode(isSeniorityEnable);
		if (isSeniorityEnable) {
			etSeniority.requestFocus();
			InputMethodManager imm = (InputMethodManager) etSeniority
					.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			Editable etext = etSeniority.getEditableText();
			Selection.setSelection(etext, etext.length());
		}
	}

	/**
	 * 处理拍照事件
	 */
	private void doPickPhotoAction() {
		// The camera is launched only when external storage reports mounted.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showShortToast("没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
					null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, 3023);
		} catch (Exception e) {
			// Any exception while building or starting the capture intent ends in this toast.
			showShortToast("未找到系统相机程序");
		}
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
		// Location result: coordinates default to 0 when absent, and the full profile is posted
		// with the new address.
		if (requestCode == 17
				&& resultCode == 18) {
			String address = mIntent.getStringExtra("address");
			double latitude = mIntent.getDoubleExtra("latitude", 0);
			double longitude = mIntent.getDoubleExtra("longitude", 0);
			System.out.println("地址：" + address + "\nlatitude=" + latitude
					+ "\nlongitude=" + longitude);
			RequestParams params = new RequestParams();
			params.addBodyParameter("TeacherId",
					String.valueOf(info.getTeacherId()));
			params.addBodyParameter("Address", address);
			params.addBodyParameter("Longitude", String.valueOf(longitude));
			params.addBodyParameter("Latitude", String.valueOf(latitude));
			params.addBodyParameter("Price", String.valueOf(info
					.getPrice()));
			params.addBodyParameter("Seniority", String.valueOf(info
					.getSeniority()));
			params.addBodyParameter("Motto", info.getMotto());
			params.addBodyParameter("Introduction", info.getIntroduction());
			params.addBodyParameter("Courses", StringUtil.listToString(
					info.getCourses()));
			changeInfo(params, 0, 0);
		} else if (requestCode == 19
				&& resultCode == 20) {
			// Intro, motto and photos update only the local info. Later edit posts send these
			// values back.
			String newIntro = mIntent.getStringExtra("intro");
			info.setIntroduction(newIntro);
		} else if (requestCode == 21
				&& resultCode == 22) {
			String newMotto = mIntent.getStringExtra("motto");
			info.setMotto(newMotto);
		} else if (requestCode == 23 && resultCode == 24) {
			ArrayList<Photo> imags = mIntent.getParcelableArrayListExtra("imgs");
			info.setPhotos(imags);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3021: {
				Uri uri = mIntent.getData();
				if (uri != null) {
					System.out.println("uri->" + uri.getPath());
					final Intent intent = new Intent(
							"com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
					// Asks for a square 160 by 160 crop returned as a bitmap in the result extras,
					// which 3022 reads under data.
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);// 裁剪框比例
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 160);// 输出图片大小
					intent.putExtra("outputY", 160);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 3022);// 裁剪图片结果
				} else {
					showShortToast("未在存储卡中找到这个文件");
				}
				break;
			}
			case 3022:
				// The PATH extra is only logged. The image itself comes from the data extra.
				String paths = mIntent.getStringExtra("PATH");
				LogUtils.d("裁剪后得到的图片的路径是 = " + paths);
				Bundle extras = mIntent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						showShortToast("设置头像失败");
					} else {
						imgLogo.setImageBitmap(photo);
						// The bitmap is shown at once, then written as JPEG at quality 100 to the
						// header file, creating parent directories as needed. The stream is closed
						// in finally.
						File file = new File(mHeaderName);
						String path = file.getParent();
						if (path != null && !path.isEmpty()) {
							File filePath = new File(path);
							try {
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								if (!file.exists()) {
									file.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(file);
								try {
									photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.flush();
								} finally {
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
								showShortToast("设置头像失败");
								// An IOException toasts and breaks out, skipping the upload.
								break;
							}
							// Multipart upload of the saved file with the logged-in UserId. The
							// reply is only toasted, and a failure is only printed.
							RequestParams params = new RequestParams();
							params.addBodyParameter("UserId", String
									.valueOf(BaseApplication.getLoginInfo()
											.getUserId()));
							params.addBodyParameter("Img", file);
							hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Avatar/EditAvatar.aspx",
									params, new RequestCallBack<String>() {

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											System.out.println("result ->" + result);
											Gson gson = new Gson();
											Type type = new TypeToken<MessageDataBean<List<Avatar>>>(){}.getType();
											MessageDataBean<List<Avatar>> message = gson.fromJson(result, type);
											showShortToast(message.getMessage());
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											System.out
													.println("err ->"
															+ msg);
										}
									});
						}
					}
				}
				break;
			case 3023: {
				LogUtils.d("将要进行裁剪的图片的路径是 = "
						+ mCurrentPhotoFile.getPath());
				final Intent intent = new Intent(
						"com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(mCurrentPhotoFile),
						"image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 160);// 输出图片大小
				intent.putExtra("outputY", 160);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 3022);// 裁剪图片结果
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Posts the full profile and, on success, replaces info and redraws every field from the
	 * reply. Flag 1 also commits options[0] as the new checkedItems; with flag 0 the options are
	 * ignored. Unlike setMoreAction, this path leaves checkedItems alone when redrawing majors.
	 */
	private void changeInfo(RequestParams params, int flag, Object... options) {
		hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/UserSpace/EditTeacherPersonalInfo.aspx", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("result->" + result);
						Gson gson = new Gson();
						Type type = new TypeToken<MessageDataBean<List<MyInfo>>>() {
						}.getType();
						MessageDataBean<List<MyInfo>> message = gson.fromJson(
								result, type);
						if (message.isSuccess()) {
							info = message.getData().get(0);
							txtName.setText(info.getName());
							txtSex.setText(NameUtil.getSexName(info.getGender()));
							txtAge.setText(info.getAge() + "岁");
							txtPhone.setText(info.getMobile());
							bu.display(imgLogo, info.getAvatar());
							txtLocation.setText(info.getAddress());
							etSeniority.setText(String.valueOf(info
									.getSeniority()));
							etPrice.setText(String.valueOf(info.getPrice()));
							if (info.getCourses() != null) {
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < info.getCourses().size(); ++i) {
									int categoryId = info.getCourses().get(i);
									Category category = categorySparse
											.get(categoryId);
									if (category == null) {// 不在本地一级专业中
										continue;
									}
									String name = category.getCategoryName();
									if (sb.length() > 0) {
										sb.append(",");
									}
									sb.append(name);
								}
								txtMajor.setText(sb);
							}
							if (flag == 1) {
								checkedItems = (boolean[]) options[0];
							}
						}
						// The server message is toasted whether the edit was accepted or not.
						showShortToast(message.getMessage());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("err->" + msg);
						showShortToast("网络异常，请稍候再试！");
					}
				});
	}

	/**
	 * 根据URI转换为Path
	 */
	public String getPath(Uri uri) {
		// With a non-blank authority, reads the MediaStore DATA column from the first row of a
		// managed query. Without one, returns null.
		String path = null;
		if (uri.getAuthority() != null && uri.getAuthority().trim().length() != 0) {
			String[] projection = new String[] { MediaStore.Images.Media.DATA }; 
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			System.out.println(column_index);
			System.out.println("2");
		}else{
			System.out.println("1");  
		}
		return path;
	}
}

/*
 * Collects a teacher's teaching profile (name, seniority, price, avatar, location, introduction,
 * motto, showcase photos and majors) and posts it to the server as one multipart form. initData
 * seeds the fields from the LoginInfo passed in the intent. setMoreAction loads top-level
 * categories from the local database to drive the majors dialog. onClick and onActivityResult then
 * update the shared fields as the user edits through child screens. On submit, getImgIds must run
 * before checkData, because validation reads the photo ids and paths it produces; a successful
 * response opens the login screen.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Area;
import com.velsatia.musicloveteacher.entity.Category;
import com.velsatia.musicloveteacher.entity.LoginInfo;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.inter.ImgSelectedListener;
import com.velsatia.musicloveteacher.utils.FileUtil;
import com.velsatia.musicloveteacher.utils.ImageUtil;
import com.velsatia.musicloveteacher.utils.StringUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below hold form state that onClick and onActivityResult change and that the submit
 * branch reads when it builds the request.
 */
public class RegistClassActivity extends PickImgActivity implements View.OnClickListener {

	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;

	@ViewInject(R.id.txt_title_right_03)
	private TextView txtNext;

	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;

	@ViewInject(R.id.rl_regist_class_logo)
	private RelativeLayout rlLogo;

	@ViewInject(R.id.img_regist_class_logo)
	private ImageView imgLogo;

	@ViewInject(R.id.et_regist_class_name)
	private EditText etName;

	@ViewInject(R.id.et_regist_class_seniority)
	private EditText etSeniority;

	@ViewInject(R.id.et_regist_class_class_price)
	private EditText etPrice;

	@ViewInject(R.id.ll_regist_class_location)
	private LinearLayout llLocation;

	@ViewInject(R.id.txt_regist_class_location)
	private TextView txtLocation;

	@ViewInject(R.id.rl_regist_class_intro)
	private RelativeLayout rlIntro;

	@ViewInject(R.id.rl_regist_class_motto)
	private RelativeLayout rlMotto;

	@ViewInject(R.id.rl_regist_class_img_show)
	private RelativeLayout rlShow;

	@ViewInject(R.id.rl_regist_class_major)
	private RelativeLayout rlMajor;

	@ViewInject(R.id.txt_regist_class_major)
	private TextView txtMajor;

	@ViewInject(R.id.btn_regist_class_submit)
	private Button btnSubmit;

	/**
	 * Built in initData from BaseApplication.SERVER_HOST and used only by the submit POST.
	 */
	private String registUrl;

	// 裁剪后头像保存路径
	private String avatar;

	/**
	 * name, seniority and price are read from their EditTexts only at submit time, while intro and
	 * motto start from info and are replaced by InfoEditActivity results.
	 */
	private String name = "";
	private String seniority = "";
	private String price = "";
	private String intro = "";
	private String motto = "";

	private String address = "";

	/**
	 * This default is overwritten in initData by info.getAreaCode() and again after a location
	 * pick; a failed area lookup sets it to empty, which makes checkData refuse to submit.
	 */
	private String areaCode = "37020000";
	private double longitude = 0.00; // 经度
	private double latitude = 0.00; // 纬度

	/**
	 * courses is produced by StringUtil.listToString from selected category ids; imageIds holds
	 * the comma-joined ids of photos already on the server, rebuilt by getImgIds.
	 */
	private String courses = "";
	private String imageIds = "";

	private RequestParams params;
	private LoginInfo info;

	/**
	 * These stay empty until setMoreAction loads categories, so the majors dialog shows no items
	 * if the query returns null or throws.
	 */
	private String[] categoryItems = new String[0];
	private boolean[] checkedItems = new boolean[0];
	/**
	 * Keyed by category id; its positions (indexOfKey, keyAt) are used as indexes into
	 * checkedItems and categoryItems.
	 */
	private SparseArray<Category> categorySparse;
	private HttpUtils hu;
	private DbUtils du;

	/**
	 * imagePaths lists local files of newly added photos and is rebuilt on every submit; images is
	 * the full photo list, seeded from info and replaced by the showcase screen's result.
	 */
	private List<String> imagePaths;
	private ArrayList<Photo> images;

	/**
	 * Set only by the crop callback; it decides whether the Avatar file part is sent and whether
	 * an empty server avatar blocks submit.
	 */
	private boolean isAvatarUpdate = false; // 头像是否更新过

	private BitmapUtils bu;

	private CustomProgressDialog mDialog;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_regist_class);
	}

	@Override
	protected void initViews() {
		// Every @ViewInject field stays null until this binding runs.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("教学基本信息");
		btnBack.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.GONE);

		// The launching intent must carry a LoginInfo under "info"; it is dereferenced here
		// without a null check.
		info = (LoginInfo) getIntent().getSerializableExtra("info");
		System.out.println("userid:" + info.getUserId());

		bu = new BitmapUtils(this);
		bu.configDefaultLoadFailedImage(R.drawable.img_logo_default);

		// An empty display name falls back to the true name, so name "" with true name "X" fills
		// the field with "X".
		if (info.getName().equals("")) {
			etName.setText(info.getTrueName());
		} else {
			etName.setText(info.getName());
		}
		bu.display(imgLogo, info.getAvatar());
		// Concatenating with an empty string turns these values into text for the EditTexts.
		etSeniority.setText(info.getSeniority() + "");
		etPrice.setText(info.getPrice() + "");
		intro = info.getIntroduction();
		motto = info.getMotto();
		address = info.getAddress();
		longitude = info.getLongitude();
		latitude = info.getLatitude();
		areaCode = info.getAreaCode();
		// A separate list is used so showcase edits replace this list rather than the one held by
		// info.
		images = new ArrayList<Photo>();
		if (info.getPhotos() != null) {
			images.addAll(info.getPhotos());
		}
		imagePaths = new ArrayList<String>();

		// PHOTO_DIR is only overridden when a non-blank directory is returned.
		String photoDir = FileUtil.getImageDownloadDir(this);
		if (photoDir == null || photoDir.trim().length() == 0) {
			showShortToast("存储卡不存在");
		} else {
			PHOTO_DIR = photoDir;
		}
		avatar = photoDir + "/avatar.jpg";

		// Sets the base class crop parameters to equal width and height values: ratio 1 to 1, size
		// 160 by 160.
		CROP_PERCENT_WIDTH = 1;
		CROP_PERCENT_HEIGHT = 1;
		CROP_WIDTH = 160;
		CROP_HEIGHT = 160;

		categorySparse = new SparseArray<Category>();
		du = DbUtils.create(this);

		registUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/PerfectInfo/PerfectTeachInfo.aspx";
		hu = new HttpUtils();
		// Sharing the application's cookie store lets the POST carry the same session cookies as
		// other requests.
		hu.configCookieStore(BaseApplication.getCookies());

		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		rlLogo.setOnClickListener(this);
		llLocation.setOnClickListener(this);
		rlIntro.setOnClickListener(this);
		rlMotto.setOnClickListener(this);
		rlShow.setOnClickListener(this);
		rlMajor.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// The callback receives the id given to pickDialog; only the logo id is handled, writing
		// the bitmap to the avatar path so submit can attach that file.
		imgSelectedListener = new ImgSelectedListener() {

			@Override
			public void onImgSelected(Bitmap bitmap, int picId) {
				switch (picId) {
				case R.id.img_regist_class_logo:
					imgLogo.setImageBitmap(bitmap);
					ImageUtil.saveBitmapToFile(bitmap, avatar);
					isAvatarUpdate = true;
					break;

				default:
					break;
				}
			}

		};
	}

	@Override
	protected void setMoreAction() {
		try {
			// Only rows whose ParentId is "0" are offered as majors.
			List<Category> categories = du.findAll(Selector.from(Category.class).where("ParentId", "=", "0"));
			if (categories != null) {
				int size = categories.size();
				categoryItems = new String[size];
				checkedItems = new boolean[size];
				// Each category goes into categorySparse under its id, and its name into
				// categoryItems at loop position i.
				for (int i = 0; i < categories.size(); i++) {
					categorySparse.put(categories.get(i).getCategoryId(), categories.get(i));
					categoryItems[i] = categories.get(i).getCategoryName();
				}
			}

			if (info.getCourses() != null) {
				StringBuffer sb = new StringBuffer();

				// Each existing course id marks the checkbox at its SparseArray position, and its
				// name is added to the label; for courses [3, 7] where only 3 is stored locally,
				// one box is checked and one name is shown.
				for (int i = 0; i < info.getCourses().size(); i++) {
					int categoryId = info.getCourses().get(i);
					int index = categorySparse.indexOfKey(categoryId);
					if (index < 0) {// 不在本地一级专业中
						continue;
					}
					checkedItems[index] = true;
					Category category = categorySparse.get(categoryId);
					String name = category.getCategoryName();
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(name);
				}
				txtMajor.setText(sb);
				// courses is built from the full list, so ids skipped above are still submitted
				// unless the user re-picks majors.
				courses = StringUtil.listToString(info.getCourses());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			finish();
			break;

		case R.id.rl_regist_class_logo:
			// Passing the logo id lets imgSelectedListener route the cropped result.
			pickDialog(R.id.img_regist_class_logo).show();
			break;

		case R.id.ll_regist_class_location:
			Intent locIntent = new Intent(this, PickPositionActivity.class);
			// Request 17 is matched with result 18 in onActivityResult.
			startActivityForResult(locIntent, 17);
			break;

		case R.id.rl_regist_class_intro:
			Intent intintent = new Intent(this, InfoEditActivity.class);
			intintent.putExtra("title", "简介介绍");
			intintent.putExtra("content", intro);
			// Intro and motto share request 25; onActivityResult tells them apart by the returned
			// type, 308 or 342.
			intintent.putExtra("type", 308);
			startActivityForResult(intintent, 25);
			break;

		case R.id.rl_regist_class_motto:
			Intent motintent = new Intent(this, InfoEditActivity.class);
			motintent.putExtra("title", "格言");
			motintent.putExtra("content", motto);
			motintent.putExtra("type", 342);
			startActivityForResult(motintent, 25);
			break;

		case R.id.rl_regist_class_img_show:
			Intent imgintent = new Intent(this, RegistTeacherShowActivity.class);
			if (info.getPhotos() == null) {
				imgintent.putExtra("images", new ArrayList<Photo>());
			} else {
				imgintent.putExtra("images", images);
			}
			// Request 33 is matched with result 34, which replaces images.
			startActivityForResult(imgintent, 33);
			break;

		case R.id.rl_regist_class_major:
			// The dialog edits a clone, so Cancel or dismissal leaves checkedItems unchanged; only
			// the positive button commits it.
			final boolean[] tempCheckItems = checkedItems.clone();
			new AlertDialog.Builder(this).setTitle("专业").setMultiChoiceItems(categoryItems, tempCheckItems, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					tempCheckItems[which] = isChecked;
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<Integer> tempList = new ArrayList<Integer>();
					StringBuffer sb = new StringBuffer();
					// Ids and label are rebuilt from scratch: with positions 0 and 2 checked, the
					// ids become keyAt(0) and keyAt(2) and the text joins categoryItems[0] and
					// categoryItems[2] with a comma.
					for (int j = 0; j < tempCheckItems.length; j++) {
						if (tempCheckItems[j]) {
							tempList.add(categorySparse.keyAt(j));
							sb.append(sb.length() > 0 ? "," : "").append(categoryItems[j]);
						}
					}
					courses = StringUtil.listToString(tempList);
					checkedItems = tempCheckItems;
					txtMajor.setText(sb);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;

		case R.id.btn_regist_class_submit:
			name = etName.getText().toString().trim();
			seniority = etSeniority.getText().toString().trim();
			price = etPrice.getText().toString().trim();

			/**
			 * 提取未更换过的图片id和需要上传的图片地址
			 */
			getImgIds();

			// StringBody can throw UnsupportedEncodingException; if it does, the trace is printed
			// and no request is sent.
			if (checkData()) {
				try {
					params = new RequestParams();
					MultipartEntity multipartEntity = new MultipartEntity();
					multipartEntity.addPart("UserId", new StringBody(String.valueOf(info.getUserId())));
					multipartEntity.addPart("Name", new StringBody(name));
					multipartEntity.addPart("Seniority", new StringBody(seniority));
					multipartEntity.addPart("Price", new StringBody(price));
					multipartEntity.addPart("Introduction", new StringBody(intro));
					multipartEntity.addPart("Motto", new StringBody(motto));
					multipartEntity.addPart("Address", new StringBody(address));
					multipartEntity.addPart("Longitude", new StringBody(String.valueOf(longitude)));
					multipartEntity.addPart("Latitude", new StringBody(String.valueOf(latitude)));
					multipartEntity.addPart("AreaCode", new StringBody(areaCode));
					multipartEntity.addPart("Courses", new StringBody(courses));
					if (isAvatarUpdate) {// 未更换头像时沿用已上传的头像
						multipartEntity.addPart("Avatar", new FileBody(new File(avatar)));
					}

					// Kept server photos are sent as PhotoIds; the part is omitted when none
					// remain.
					if (!StringUtil.isNull(imageIds)) {
						multipartEntity.addPart("PhotoIds", new StringBody(imageIds));
						System.out.println("photoids:" + imageIds);
					}

					if (imagePaths.size() > 0) {
						// Each new photo becomes its own part under the repeated name "Photo".
						for (int i = 0; i < imagePaths.size(); i++) {
							ContentBody cb = new FileBody(new File(imagePaths.get(i)));
							multipartEntity.addPart("Photo", cb);
							System.out.println("addPhoto:" + imagePaths.get(i));
						}
					}

					params.setBodyEntity(multipartEntity);

					// The progress dialog is shown just before sending, and both callbacks dismiss
					// it.
					mDialog.show();

					hu.send(HttpRequest.HttpMethod.POST, registUrl, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							String result = responseInfo.result;
							System.out.println("regist_class_result->" + result);

							Gson gson = new Gson();
							Type t = new TypeToken<MessageDataBean>() {
							}.getType();
							// The response is parsed as a MessageDataBean; isSuccess chooses
							// between moving to LoginActivity and a toast with the server's
							// message.
							MessageDataBean message = gson.fromJson(result, t);
							if (message.isSuccess()) {
								showShortToast("提交成功，请耐心等待审核...");

								startActivity(LoginActivity.class);
							} else {
								showShortToast("提交失败，" + message.getMessage());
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
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Splits images by id: id 0 marks a new local file to upload, and any other id is a server
	 * photo kept by id. For ids 0, 12, 0, 15 this gives two paths and "12,15". Clearing imagePaths
	 * first stops repeated submits from uploading the same file twice.
	 */
	private void getImgIds() {
		imagePaths.clear();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < images.size(); i++) {
			long id = images.get(i).getId();
			String path = images.get(i).getPath();
			if (id == 0) { // id为0的是新添加，其他是从后台添加
				imagePaths.add(path);
			} else {
				sb.append(id);
				sb.append(",");
			}
		}

		// Removes the trailing comma left by the loop; with no kept photos the buffer has no comma
		// and imageIds becomes empty.
		if (sb.lastIndexOf(",") != -1) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		imageIds = sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17 && resultCode == 18) { // 选择位置返回
			address = data.getStringExtra("address");
			String city = data.getStringExtra("city");
			latitude = data.getDoubleExtra("latitude", 0.00);
			longitude = data.getDoubleExtra("longitude", 0.00);
			System.out.println("地址：" + address + "\nlatitude=" + latitude + "\nlongitude=" + longitude);
			txtLocation.setText(address);

			try {
				// The picked city name is matched against Depth 2 rows of area.db; with no match
				// areaCode keeps its previous value.
				DbUtils db = DbUtils.create(this, "/data/data/com.velsatia.musicloveteacher/databases/", "area.db");
				Area area = db.findFirst(Selector.from(Area.class).where(WhereBuilder.b("Name", "=", city)).and(WhereBuilder.b("Depth", "=", "2"))); // 获取城市代码

				System.out.println("aaaa");
				if (area != null) {
					areaCode = String.valueOf(area.getAreaCode());
					System.out.println("bbbb");
				}
			} catch (DbException e) {
				// A database failure clears areaCode, so checkData rejects the location until a
				// lookup succeeds.
				areaCode = "";
			}

			System.out.println("城市：" + city + areaCode);
		} else if (requestCode == 25 && resultCode == 32) {
			// type defaults to 0, which matches neither branch, so nothing changes.
			int type = data.getIntExtra("type", 0);
			if (type == 308) {
				intro = data.getStringExtra("info");
			} else if (type == 342) {
				motto = data.getStringExtra("info");
			}
		} else if (requestCode == 33 && resultCode == 34) {
			// The list is cleared before data is checked, so a null result leaves no photos.
			images.clear();
			if (data != null) {
				images.addAll((ArrayList<Photo>) data.getSerializableExtra("imgs"));
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast; true is returned only
	 * when all pass. A longitude or latitude of exactly 0.00 counts as no location. An
	 * introduction under 30 characters is refused. At least one kept id or new path is required.
	 */
	private boolean checkData() {
		boolean result = false;
		if (StringUtil.isNull(name)) {
			showShortToast("请输入教师姓名!");
		} else if (!isAvatarUpdate && info.getAvatar().equals("")) {
			showShortToast("请上传您的头像!");
		} else if (StringUtil.isNull(address) || StringUtil.isNull(areaCode) || longitude == 0.00 || latitude == 0.00) {
			showShortToast("请选择您的上课地址!");
		} else if (StringUtil.isNull(seniority)) {
			showShortToast("请输入您的教龄!");
		} else if (StringUtil.isNull(price)) {
			showShortToast("请输入教学参考价!");
		} else if (StringUtil.isNull(intro)) {
			showShortToast("请输入简介介绍!");
		} else if (intro.length() < 30) {
			showShortToast("简介介绍字数不能少于30字!");
		} else if (StringUtil.isNull(imageIds) && imagePaths.size() < 1) {
			showShortToast("请至少上传一张图片展示!");
		} else if (StringUtil.isNull(courses)) {
			showShortToast("请选择所授专业!");
		} else {
			result = true;
		}
		return result;
	}
}

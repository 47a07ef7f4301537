/*
 * Service that prepares local data when it is created and then stops itself. onCreate runs three
 * steps in a fixed order. initData sets up the preference store, the database helper, the HTTP
 * client and the category URL. initAreaData copies the bundled area database into the app's
 * databases folder if it is not there yet. getCategory downloads the category list and saves it
 * into the Category table. getCategory depends on the fields that initData assigns. The service
 * ends itself once that single request finishes, whether it succeeds or fails.
 */
package com.velsatia.musicloveteacher.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Category;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class InitDataService extends Service {

	private SharedPreferences sp;
	private DbUtils du;
	private HttpUtils hu;
	private String categoryUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("进入Service");
		// initData must run before getCategory, because it assigns hu, du and categoryUrl, which
		// the request uses.
		initData();
		initAreaData();
		getCategory();
	}

	private void getCategory() {
		hu.send(HttpRequest.HttpMethod.GET, categoryUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				Type type = new TypeToken<MessageDataBean<List<Category>>>() {
				}.getType();
				MessageDataBean<List<Category>> message = gson.fromJson(result,
						type);
				if (message.isSuccess()) {
					List<Category> category = message.getData();
					try {
						// Rows are inserted or replaced by id, so each run refreshes the stored
						// categories rather than adding duplicates.
						du.saveOrUpdateAll(category);
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
				// stopSelf is called on both the success and failure paths, so the service lives
				// only until this one request completes.
				stopSelf();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopSelf();
			}
		});
	}

	private void initData() {
		sp = getSharedPreferences("db_update", MODE_PRIVATE);
		hu = new HttpUtils();
		du = DbUtils.create(this);
		du.configAllowTransaction(true);
		try {
			du.createTableIfNotExist(Category.class);
			// 清空原有数据，并退出登录
			if (sp.getBoolean("dbup", true)) {
				// "dbup" defaults to true, so on the first run the category table is emptied and
				// the user is logged out. The flag is then stored as false, so this reset happens
				// only once per preference store.
				du.deleteAll(Category.class);
				BaseApplication.getInstance().exitLogin();
				sp.edit().putBoolean("dbup", false).commit();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		categoryUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Category/GetProfessionalCategories.aspx";
	}

	/**
	 * 初始化省市区域数据
	 */
	private void initAreaData() {
		String pathStr = "/data/data/com.velsatia.musicloveteacher/databases/";
		String db_name = "area.db";
		String fileStr = pathStr + db_name;
		System.out.println("fileStr->" + pathStr);
		File dbFile = new File(fileStr);
		File dbDir = new File(pathStr);
		// The copy happens only when area.db is missing, so an existing file is never overwritten.
		if (!dbFile.exists()) {
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}
			try {
				InputStream is = this.getResources().openRawResource(
						R.raw.area);
				FileOutputStream fos = new FileOutputStream(fileStr);
				byte[] buffer = new byte[1024];
				int count = 0;
				// The raw resource is copied in chunks of up to 1024 bytes; the loop stops once
				// read returns no more bytes.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();// 复制失败时删除不完整的文件，下次启动重新复制
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Lets a teacher edit one text field of their profile, either the introduction or the motto,
 * chosen by the integer "type" extra, and posts the whole profile back to the server. The caller
 * passes a serialized MyInfo as "info"; its current value fills the text box and its other fields
 * are resent unchanged alongside the edit. One button toggles the box between editable and locked,
 * and only the switch to locked sends the request. On a successful reply the record returned by
 * the server supplies the value handed back to the caller through setResult before the screen
 * closes.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.MyInfo;
import com.velsatia.musicloveteacher.utils.StringUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 老师简介编辑
 */
public class IntroEditActivity extends BaseActivity implements View.OnClickListener {


	@ViewInject(R.id.img_title_left_02)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_02)
	private TextView txtTitle;
	@ViewInject(R.id.et_teacher_intro_edit)
	private EditText etIntro;
	@ViewInject(R.id.btn_teacher_intro_edit)
	private Button btnEdit;
	
	private HttpUtils hu;
	
	private Intent intent;
	
	private RequestParams params;
	
	private CustomProgressDialog mProgressDialog;
	
	/**
	 * Selects which field is edited: 308 works on the introduction and 342 on the motto; any other
	 * value leaves the title unset, adds no length filter and sends neither field.
	 */
	private int mType;
	
	private MyInfo info;
	
	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_intro_edit);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		// The same Intent object is kept so it can carry the edited value back in setResult;
		// reading the extras here relies on initViews having already injected the views.
		intent=getIntent();
		info=(MyInfo) intent.getSerializableExtra("info");
		mType=intent.getIntExtra("type", 0);
		if(mType==308){
			txtTitle.setText("简介");
			// The length filter caps the box at 300 characters for the introduction, and the
			// branch below caps it at 100 for the motto.
			InputFilter[] filters = { new InputFilter.LengthFilter(300) };
			etIntro.setFilters(filters);
			etIntro.setText(info.getIntroduction()==null?"":info.getIntroduction());
		}else if(mType==342){
			txtTitle.setText("格言");
			InputFilter[] filters = { new InputFilter.LengthFilter(100) };
			etIntro.setFilters(filters);
			etIntro.setText(info.getMotto()==null?"":info.getMotto());
		}
		
		mProgressDialog=CustomProgressDialog.createDialog(this, false);
		
		hu=new HttpUtils();
		// Shares the application cookie store that LoginActivity fills after login, so the request
		// carries the login session; a cache expiry of zero keeps a cached reply from being
		// reused.
		hu.configCookieStore(BaseApplication.getCookies());
		hu.configCurrentHttpCacheExpiry(0);
		
		params=new RequestParams();

	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_02:
			finish();
			break;
		case R.id.btn_teacher_intro_edit:
			String intro=etIntro.getText().toString().trim();
			// Blocks an empty entry only while the box is still editable, that is when the click
			// is meant to finish editing; a click that unlocks the box passes whatever the box
			// holds.
			if(etIntro.isEnabled()&&(intro.equals("")||intro==null)){
				if(mType==308){
					showShortToast("请输入简介!");
				}else if(mType==342){
					showShortToast("请输入格言!");
				}
				return;
			}
			// The text is chosen from the state before the toggle and the background from the
			// state after it, so finishing an edit shows "编辑" with the disabled background and
			// unlocking shows "确定" with the editable one.
			btnEdit.setText(etIntro.isEnabled()?"编辑":"确定");
			etIntro.setEnabled(!etIntro.isEnabled());
			btnEdit.setBackgroundResource(etIntro.isEnabled()?R.drawable.btn_teacher_intro_editable:R.drawable.btn_teacher_intro_editdisable);
			if(!etIntro.isEnabled()){//编辑完成时更新数据
				// Fresh parameters on every save keep values from an earlier attempt out; every
				// profile field is sent, the edited one from the box and the rest from info, so
				// the server receives a complete record.
				params=new RequestParams();
				params.addBodyParameter("TeacherId", String.valueOf(info.getTeacherId()));
				params.addBodyParameter("Address", info.getAddress());
				params.addBodyParameter("Longitude", String.valueOf(info.getLongitude()));
				params.addBodyParameter("Latitude", String.valueOf(info.getLatitude()));
				params.addBodyParameter("Price", String.valueOf(info.getPrice()));
				params.addBodyParameter("Seniority", String.valueOf(info.getSeniority()));
				if(mType==308){
					params.addBodyParameter("Motto", info.getMotto());
					params.addBodyParameter("Introduction", intro);
				}else if(mType==342){
					params.addBodyParameter("Motto", intro);
					params.addBodyParameter("Introduction", info.getIntroduction());
				}
				// Courses is a list, flattened to a single string by StringUtil.listToString
				// before sending.
				params.addBodyParameter("Courses", StringUtil.listToString(info.getCourses()));
				
				mProgressDialog.show();
				hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/UserSpace/EditTeacherPersonalInfo.aspx", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						String result=responseInfo.result;
						System.out.println("result->"+result);
						Gson gson=new Gson();
						Type type=new TypeToken<MessageDataBean<List<MyInfo>>>() {}.getType();
						// Parses an envelope whose data is a list of MyInfo; on success its first
						// element replaces info and provides the value passed back.
						MessageDataBean<List<MyInfo>> message=gson.fromJson(result, type);
						showShortToast(message.getMessage());
						if(message.isSuccess()){
							info=message.getData().get(0);
							if(mType==308){
								intent.putExtra("intro", info.getIntroduction());
								// Result code 20 with extra "intro" marks an introduction edit and
								// 22 with "motto" a motto edit, so the caller can tell the two
								// apart.
								setResult(20, intent);
							}else if(mType==342){
								intent.putExtra("motto", info.getMotto());
								setResult(22, intent);
							}
							
							// On an unsuccessful reply the screen stays open with the box locked
							// and the server's message shown; tapping the button again unlocks it
							// for another try.
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						System.out.println("err->"+msg);
						// The box also stays locked after a network failure, so the user unlocks
						// it with the button before retrying.
						showShortToast("网络异常，请稍候再试！");
					}
				});
			}
			break;
		default:
			break;
		}
	}

}

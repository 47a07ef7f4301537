/*
 * Lets the user edit one piece of text passed in by the caller and returns it as the activity
 * result. The title, original content and a type number come from the launching intent. On
 * confirm, the trimmed text and the same type go back with result code 0x20 so the caller can tell
 * which field was edited.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 编辑文本信息
 */
public class InfoEditActivity extends BaseActivity implements View.OnClickListener{
	
	
	@ViewInject(R.id.img_title_left_02) private ImageView btnBack;//返回按钮
	@ViewInject(R.id.txt_title_center_02) private TextView txtTitle;//标题
	@ViewInject(R.id.et_teacher_info_edit)private EditText etinfo;//文本信息输入
	@ViewInject(R.id.btn_teacher_info_edit)private Button btnEdit;//确定修改按钮
	
	private String title="";
	private String content="";
	private Intent intent;
	private int mType;
	
	@Override
	protected void initPreViewAction() {
		//加入容器中
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_info_edit);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		intent=getIntent();
		title=intent.getStringExtra("title");//标题
		content=intent.getStringExtra("content");//原始内容
		// Defaults to 0 when the caller sends no type. It is echoed back unchanged on confirm.
		mType=intent.getIntExtra("type", 0);//类型 分配给方法返回使用
		txtTitle.setText(title);
		// Caps input at 300 characters; longer pasted text is cut by the filter.
		InputFilter[] filters={new InputFilter.LengthFilter(300)};
		etinfo.setFilters(filters);
		etinfo.setText(content==null?"":content);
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
		//返回
		case R.id.img_title_left_02:
			// Finishes without calling setResult, so the caller gets Android's default cancelled
			// result rather than 0x20.
			finish();
			break;
		//确定修改
		case R.id.btn_teacher_info_edit:
			String info=etinfo.getText().toString().trim();
			// Reuses the launching intent as the result, so its original extras travel back along
			// with info and type.
			intent.putExtra("info", info);
			intent.putExtra("type", mType);
			setResult(0x20, intent);
			finish();
			break;
		default:
			break;
		}
		
	}

	
}

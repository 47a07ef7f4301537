/*
 * Keeps the list of showcase pictures a teacher gathers during sign-up. The list arrives in the
 * launching intent and is shown in a grid whose extra last cell adds a picture. The picker in
 * PickImgActivity hands back a cropped bitmap, which is saved as a JPEG and added to the list.
 * Long press switches the adapter into delete mode. Leaving by the title button, or by back when
 * delete mode is off, returns the list to the caller through the same intent.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.adapter.RegistShowImageAdapter;
import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.inter.ImgSelectedListener;
import com.velsatia.musicloveteacher.utils.FileUtil;
import com.velsatia.musicloveteacher.utils.ImageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 注册时的图片展示：点击添加格子拍照或从相册选取并裁剪，保存为本地图片（id 为 0），
 * 随教学信息一起上传；长按显示删除，返回时把图片列表交回
 */
public class RegistTeacherShowActivity extends PickImgActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;
	@ViewInject(R.id.gv_star_teacher)
	private GridView gvImages;

	/**
	 * Kept from initData so backImgs can return the same intent with the edited list attached.
	 */
	private Intent intent;
	/**
	 * Shared with the adapter, so an add made here only needs notifyDataSetChanged to appear in
	 * the grid.
	 */
	private ArrayList<Photo> images;
	private RegistShowImageAdapter adapter;
	/**
	 * Tells onBackPressed whether the first back press should only leave delete mode.
	 */
	private boolean isShowDel = false;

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
		ViewUtils.inject(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		btnBack.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.GONE);
		txtTitle.setText("图片展示");
		intent = getIntent();
		images = (ArrayList<Photo>) intent.getSerializableExtra("images");
		// A start without an images extra begins with an empty list rather than null, so the
		// adapter and the add-cell check both work.
		if (images == null) {
			images = new ArrayList<Photo>();
		}
		PHOTO_DIR = FileUtil.getImageDownloadDir(this);
		// An empty directory string means there is no mounted storage. The user is warned, but the
		// screen stays open.
		if (PHOTO_DIR.length() == 0) {
			showShortToast("存储卡不存在");
		}
		// Sets the size the picker's crop step is asked to produce, 300 by 300 pixels.
		CROP_WIDTH = 300;
		CROP_HEIGHT = 300;
		adapter = new RegistShowImageAdapter(this, images);
		gvImages.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		gvImages.setOnItemClickListener(this);
		gvImages.setOnItemLongClickListener(this);
		imgSelectedListener = new ImgSelectedListener() {

			@Override
			public void onImgSelected(Bitmap bitmap, int picId) {
				// A millisecond timestamp names each file, so two picks never overwrite each other
				// unless they fall in the same millisecond.
				String path = PHOTO_DIR + "/show_" + System.currentTimeMillis() + ".jpg";
				if (ImageUtil.saveBitmapToFile(bitmap, path)) {
					images.add(new Photo(0, path));
					adapter.notifyDataSetChanged();
				} else {
					showShortToast("图片保存失败");
				}
			}
		};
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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has one cell more than the list, so the position equal to the size is the add
		// cell. With two pictures, positions 0 and 1 open the viewer and position 2 opens the
		// picker dialog.
		if (position == images.size()) { // 添加图片的格子
			pickDialog(R.id.gv_star_teacher).show();
		} else {
			Bundle bundle = new Bundle();
			// The whole list and the tapped index go to PhotoShowActivity, so the viewer can page
			// from the tapped picture.
			bundle.putParcelableArrayList("images", images);
			bundle.putInt("index", position);
			startActivity(PhotoShowActivity.class, bundle);
		}
	}

	/**
	 * 长按显示删除按钮
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		isShowDel = true;
		adapter.showDelBtn(isShowDel);
		// Returning true consumes the long press, so the item click does not fire as well.
		return true;
	}

	@Override
	public void onBackPressed() {
		// A back press while delete mode is on only turns it off; the next press returns the list.
		if (isShowDel) {
			isShowDel = false;
			adapter.showDelBtn(isShowDel);
		} else {
			backImgs();
		}
	}

	private void backImgs() {
		// The list goes back under the key imgs, not images, with result code 34.
		intent.putExtra("imgs", images);
		setResult(34, intent);
		finish();
	}
}

/*
 * Shows a list of Photo objects from the launching Intent as swipeable full-screen pages, starting
 * at a given index. initData reads the "images" and "index" extras, then installs an inner
 * PagerAdapter that builds one PhotoView per page as the pager asks for it. Each page picks its
 * source from the photo's id: id 0 means the path is a local file decoded here, and any other id
 * passes the path to BitmapUtils to load. The back icon in the title bar finishes the activity.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.views.photoview.PhotoView;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Photo;
import com.velsatia.musicloveteacher.view.MyViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoShowActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.mvp_photo_show)
	private MyViewPager mvpShow;
	/**
	 * Filled from the "images" extra in initData and never null afterwards, because a missing
	 * extra becomes an empty list, which gives the pager zero pages.
	 */
	private ArrayList<Photo> images;
	@ViewInject(R.id.img_title_left_03)
	private ImageView btnBack;
	@ViewInject(R.id.txt_title_center_03)
	private TextView txtTitle;
	@ViewInject(R.id.txt_title_right_03)
	private TextView txtRight;

	private int currentIndex = 0;
	/**
	 * Created in initData before the adapter is set, so it exists when the first page is
	 * instantiated.
	 */
	private BitmapUtils bu;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_photo_show);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("图片展示");
		btnBack.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		images = intent.getParcelableArrayListExtra("images");
		if (images == null){
			images = new ArrayList<>();
		}
		// Index of the page to open first; it is 0 when the caller passes no "index" extra.
		currentIndex = intent.getIntExtra("index", 0);
		bu = new BitmapUtils(this);
		mvpShow.setAdapter(new PhotoPagerAdapter());
		mvpShow.setCurrentItem(currentIndex);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void setMoreAction() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left_03:
			finish();
			break;
		}
	}

	/**
	 * Reads images and bu from the enclosing activity, and uses each page's view as its own page
	 * key.
	 */
	class PhotoPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the key, so an identity check
			// matches a page to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// id 为 0 表示本地图片，否则从网络加载
			if (images.get(position).getId()==0){
				photoView.setImageBitmap(getLocalBitmap(images.get(position).getPath()));
			}else{
				bu.display(photoView, images.get(position).getPath());
			}
			// Adding the view to the container makes the page visible, and destroyItem removes it
			// again when the pager drops that page.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}


	}

	/**
	 * Decodes the file at the given path into a Bitmap. It returns null if the file cannot be
	 * opened or read, and also returns null when BitmapFactory cannot decode the data, in which
	 * case the PhotoView gets no image.
	 */
	private Bitmap getLocalBitmap(String url) {
		 Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	 }
}

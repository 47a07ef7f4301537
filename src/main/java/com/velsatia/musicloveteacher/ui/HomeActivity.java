/*
 * Home screen that fetches the teacher-side banner list, shows it as an auto-scrolling pager with
 * one indicator dot per banner, and opens the order, schedule, notice, mine and settings screens.
 * The banner request callback fills list, imageViews and dots together, and MyAdapter, ScrollTask
 * and MyPageChangeListener all read that shared state. A timer thread moves currentItem every
 * three seconds and hands the page change to the UI thread through handler. A location client
 * updates areaName and areaCode from the city it reports, and the notice button passes areaCode
 * on.
 */
package com.velsatia.musicloveteacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Area;
import com.velsatia.musicloveteacher.entity.Banner;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主页<br>
 * 其中包含 广告（展示和跳转）、订单、日程、公告、我的、设置
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.txt_title_center_04) private TextView txtTitle;//标题
	@ViewInject(R.id.txt_title_right_04) private TextView txtRight;//设置
	
	@ViewInject(R.id.vp_fragment_main_banner) private ViewPager vpBanner;//广告
	@ViewInject(R.id.ll_banner_dot)private LinearLayout llBanner;//广告小圆点
	@ViewInject(R.id.rl_home_order)private RelativeLayout rlOrder;//订单
	@ViewInject(R.id.rl_home_schedule)private RelativeLayout rlSchedule;//日程
	@ViewInject(R.id.rl_home_notify)private RelativeLayout rlNotify;//公告
	@ViewInject(R.id.rl_home_mine)private RelativeLayout rlMine;//我的
	
	/**
	 * One placeholder view per loaded banner; only its size is read, by ScrollTask, to know how
	 * many pages exist. The visible pages are built separately in MyAdapter.
	 */
	private List<ImageView> imageViews;// 滑动的图片集合
	/**
	 * Indexed by page position, so it must hold exactly one dot per banner for
	 * MyPageChangeListener to look up.
	 */
	private List<View> dots; // 图片标题正文的那些点
	private boolean isfirst = true;//是否是第一次进入广告
	/**
	 * Written by both the timer thread (ScrollTask) and the UI thread (onPageSelected), so
	 * auto-scroll resumes from whatever page the user last swiped to.
	 */
	private int currentItem = 0; //当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService;//定时器
	
	private BitmapUtils bu;
	private List<Banner> list;//广告集合
	private HttpUtils hu;
	private DbUtils du;
	private String bannerUrl;
	private RequestParams params;
	/**
	 * Sent as the positionId query parameter to pick which banner slot the server returns.
	 */
	private static final String teaBannerId="20000000002";//教师端广告位id
	
	
	@Override
	protected void initPreViewAction() {
		// 加入容器中
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("音乐恋");
		txtRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_setting, 0, 0, 0);
		
		hu=new HttpUtils();
		bu=new BitmapUtils(this);
		// Opens a local area table that the location listener queries to turn a city name into an
		// area code.
		du=DbUtils.create(HomeActivity.this, "/data/data/com.velsatia.musicloveteacher/databases/", "area.db");
		
		list = new ArrayList<Banner>();
		bannerUrl="http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Banner/homebanner.aspx";
		params=new RequestParams();
		params.addQueryStringParameter("positionId", teaBannerId);
		
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		
		hu.send(HttpRequest.HttpMethod.GET, bannerUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				System.out.println("result->"+result);
				Gson gson=new Gson();
				Type type=new TypeToken<MessageDataBean<List<Banner>>>(){}.getType();
				MessageDataBean<List<Banner>> message=gson.fromJson(result, type);
				// Only a success flag rebuilds the lists; list is cleared first so it matches the
				// new data and is not appended to.
				if(message.isSuccess()){
					//请求成功
					list.clear();
					list.addAll(message.getData());
					for (int i = 0; i < list.size(); i++){
						ImageView imageView = new ImageView(HomeActivity.this);
						imageView.setImageResource(R.drawable.a);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageViews.add(imageView);
						
						View v=getLayoutInflater().inflate(R.layout.item_banner_dot, null);
						View dot = v.findViewById(R.id.v_dot);
						dots.add(dot);
						llBanner.addView(v);
					}
				}
				
				// Set even when the server reports failure; getCount then returns the size of the
				// still-empty list, giving zero pages.
				vpBanner.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
			}
		});
		
		vpBanner.setOnPageChangeListener(new MyPageChangeListener());
		
		/**
		 * 当Activity显示出来后,实现轮播播放广告
		 */
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First run after 3 s, then every 3 s. Until the banner request fills imageViews, each run
		// returns early.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);
		
		/**
		 * 定位
		 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 1000 ms, so areaName and areaCode keep updating while the
		// client runs.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}
	
	@Override
	protected void setListener() {
		txtRight.setOnClickListener(this);
		rlOrder.setOnClickListener(this);
		rlSchedule.setOnClickListener(this);
		rlNotify.setOnClickListener(this);
		rlMine.setOnClickListener(this);

	}

	@Override
	protected void setMoreAction() {
		
	}

	/**
	 * Builds each page on demand from list, so the page count always follows the banner data
	 * rather than imageViews.
	 */
	private class MyAdapter extends PagerAdapter {

		// 获取当前窗体界面数
		public int getCount() {
			return list==null?0:list.size();
		}

		// 判断是否由对象生成界面
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 销毁position位置的界面
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 初始化position位置的界面
		public Object instantiateItem(ViewGroup container,int position) {
			// A fresh view is inflated for every instantiation and removed again in destroyItem;
			// the returned view itself is the key that isViewFromObject compares.
			View v=getLayoutInflater().inflate(R.layout.item_banner, null);
			ImageView image=(ImageView) v.findViewById(R.id.img_banner);
			final Banner banner=list.get(position);
			bu.display(image, banner.getImageUrl());
			container.addView(v);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Banners with a null or empty return URL are not clickable; otherwise the
					// title and URL go to the web page screen.
					if(banner.getReturnUrl()!=null&&!banner.getReturnUrl().equals("")){
						Bundle b=new Bundle();
						b.putString("title", banner.getTitle());
						b.putString("url", banner.getReturnUrl());
						startActivity(WebContentActivity.class, b);
					}
				}
			});
			return v;
		}
	}

	/**
	 * 换行切换任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Skipping while the list is empty also avoids the modulo by zero below.
			synchronized (vpBanner) {
				// 广告尚未加载时跳过本次轮播
				if (imageViews.size() == 0) {
					return;
				}
				// Wraps around. With 3 banners and currentItem 2, (2 + 1) % 3 gives 0, back to the
				// first page.
				currentItem = (currentItem + 1) % imageViews.size();
				// The change is sent to the handler so setCurrentItem runs on the main thread
				// rather than the timer thread.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		public void onPageSelected(int position) {
			// Keeps the timer in step with manual swipes; oldPosition remembers which dot to
			// switch back to normal.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	}
	/**
	 * 切换当前显示的图片
	 */
	private Handler handler = new Handler() {
		// Runs on the main looper because handler is created while the activity is constructed
		// there.
		public void handleMessage(android.os.Message msg) {
			if( vpBanner!=null&&!"".equals(vpBanner))
			vpBanner.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};
	
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Defaults used until a location fix with a matching city arrives, so the notice screen always
	 * gets some area code.
	 */
	private String areaName="青岛市";
	private long areaCode=37020000;
	
	/**
	 * 定位<br>
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without a city leave the previous name and code unchanged.
			if (location != null) {
				if (location.getCity() != null) {
					areaName = location.getCity();
					try {
						// Matches the city name at Depth 2. When no row matches, or the query
						// throws, areaCode keeps its previous value while areaName still changes.
						Area area=du.findFirst(Selector.from(Area.class).where(WhereBuilder.b("Name", "=", areaName)).and(WhereBuilder.b("Depth", "=", "2")));
						if(area!=null){
							areaCode=area.getAreaCode();
						}
					} catch (DbException e) {}
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//订单
		case R.id.rl_home_order:
			startActivity(OrderActiivty.class);
			break;
		//日程	
		case R.id.rl_home_schedule:
			startActivity(ScheduleActivity.class);
			break;
		//公告	
		case R.id.rl_home_notify:
			Bundle notBundle=new Bundle();
			// Sends the latest areaCode, so the notice list depends on whether a location fix has
			// arrived yet.
			notBundle.putLong("areacode", areaCode);
			startActivity(NewsListActivity.class,notBundle);
			break;
		//我的	
		case R.id.rl_home_mine:
			Intent intent=new Intent(HomeActivity.this, MyAvtivity.class);
			// Request code 0x19 is matched in onActivityResult to decide whether this screen
			// should close.
			startActivityForResult(intent, 0x19);
			break;
		//设置	
		case R.id.txt_title_right_04:
			startActivity(MoreActivity.class);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// 退出时停止轮播和定位
		scheduledExecutorService.shutdown();
		// Stops the repeating location requests, so the listener no longer updates the area fields
		// after the screen is gone.
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the mine screen launched with 0x19 and returning 0x20 closes this screen; other
		// results leave it open.
		if(requestCode==0x19&&resultCode==0x20){
			finish();
		}
	}
	
}

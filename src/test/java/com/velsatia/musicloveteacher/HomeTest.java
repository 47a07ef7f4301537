/*
 * Drives the home screen under Robolectric. A login leads to HomeActivity, and the test checks its
 * banner pager, its dot row, its banner clicks and its tiles by the Intent each click starts. The
 * located city comes from the "location.city" system property. A second test runs the activity
 * through its whole lifecycle, then reads two private fields reflectively to see that the banner
 * executor and the location client are stopped on destroy.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsatia.musicloveteacher.ui.HomeActivity;
import com.velsatia.musicloveteacher.ui.MoreActivity;
import com.velsatia.musicloveteacher.ui.MyAvtivity;
import com.velsatia.musicloveteacher.ui.NewsListActivity;
import com.velsatia.musicloveteacher.ui.OrderActiivty;
import com.velsatia.musicloveteacher.ui.ScheduleActivity;
import com.velsatia.musicloveteacher.ui.WebContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 8: banners, the located city's area code and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

	/**
	 * Runs after every test, failing ones included, because system properties are JVM-wide and
	 * would otherwise carry the city into later tests in the same process.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("location.city");
	}

	/**
	 * Clicks the view with the given id and returns the class name of the Activity that click
	 * started. getNextStartedActivity consumes the recorded Intent, so each call sees only its own
	 * click.
	 */
	private static String opened(HomeActivity home, int id) {
		click(home, id);
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bannersCityAndTilesWork() {
		// Set before logging in so the city is in place by the time the home screen resolves its
		// location.
		System.setProperty("location.city", "烟台市");
		runInitDataService();
		HomeActivity home = follow(logIn(PHONE, PASSWORD));
		ViewPager pager = home.findViewById(R.id.vp_fragment_main_banner);
		// The adapter is attached asynchronously, so the test polls until it exists rather than
		// reading it at once.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// The dot row holds one dot per banner page, so its child count must match the adapter's
		// count of 2.
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_banner_dot)).getChildCount());
		// instantiateItem builds the page directly, without depending on the pager having laid it
		// out.
		View page = (View) pager.getAdapter().instantiateItem(pager, 0);
		ImageView picture = page.findViewById(R.id.img_banner);
		// Waits until the image load has produced a bitmap, then checks its width and one pixel
		// against the image the test server serves.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
		assertEquals(0xFF2E6FB5, shown.getPixel(10, 10));
		page.findViewById(R.id.img_banner).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("file:///android_asset/about_us.html", web.getStringExtra("url"));
		// The second banner has no link, so clicking it must start nothing. The assertNull holds
		// only because the Intent from the first banner was already consumed above.
		View plain = (View) pager.getAdapter().instantiateItem(pager, 1);
		plain.findViewById(R.id.img_banner).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		click(home, R.id.rl_home_notify);
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
		// The notify tile passes the area code of the city set above as a long extra. The default
		// of 0 would show up if the extra were absent.
		assertEquals(37060000L, news.getLongExtra("areacode", 0));
		assertEquals(OrderActiivty.class.getName(), opened(home, R.id.rl_home_order));
		assertEquals(ScheduleActivity.class.getName(), opened(home, R.id.rl_home_schedule));
		assertEquals(MoreActivity.class.getName(), opened(home, R.id.txt_title_right_04));
		assertEquals(MyAvtivity.class.getName(), opened(home, R.id.rl_home_mine));
	}

	@Test
	public void closedHomeStopsTheBannerTimerAndTheLocation() throws Exception {
		// setup() runs create, start and resume, so the timer and the location client are running
		// before the teardown below.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.pause().stop().destroy();
		// The field names are passed as strings, so renaming those members of HomeActivity breaks
		// this test at run time, not at compile time.
		assertTrue(((java.util.concurrent.ExecutorService) field(home.get(), "scheduledExecutorService")).isShutdown());
		assertFalse(((com.baidu.location.LocationClient) field(home.get(), "mLocClient")).isStarted());
	}
}

/*
 * Tests the news screen for an area code. Each tab click reloads the list from the test server,
 * and the expected row count of each tab shows the load has finished. Paging is driven by clicking
 * the list's last child. A failed page must not advance pageIndex, and an empty page shows a
 * no-more toast. Opening a row starts the web screen with the article's title and url. A second
 * test checks that a reopened screen starts on the activity tab again.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatia.musicloveteacher.ui.HomeActivity;
import com.velsatia.musicloveteacher.ui.NewsListActivity;
import com.velsatia.musicloveteacher.ui.WebContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the three news tabs of an area, paging, and opening an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestSupport {

	/**
	 * The adapter's count includes the list's header and footer views, so those are subtracted to
	 * count data rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Offsets the data index past the header views, builds that row's view and reads the title
	 * from the given text view.
	 */
	private static String title(ListView list, int index, int titleId) {
		TextView title = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list).findViewById(titleId);
		return title.getText().toString();
	}

	@Test
	public void tabsPagingAndArticles() throws Exception {
		NewsListActivity news = launch(NewsListActivity.class,
				new Intent(app(), NewsListActivity.class).putExtra("areacode", 37020000L));
		ListView list = news.findViewById(R.id.xlv_news_list);
		click(news, R.id.tab_news_reader);
		waitFor(() -> rows(list) == 1);
		assertEquals("读者来信：孩子学琴的坚持", title(list, 0, R.id.txt_news_title));
		click(news, R.id.tab_news_activity);
		waitFor(() -> rows(list) == 2);
		assertEquals("周末公益音乐会", title(list, 0, R.id.txt_news_activity_title));
		click(news, R.id.tab_news_stars);
		waitFor(() -> rows(list) == 1);

		withBackendDown(() -> {
			// The list's last child is clicked to ask for the next page.
			list.getChildAt(list.getChildCount() - 1).performClick();
			assertEquals("网络异常，请稍候再试！", waitForToast());
		});
		// A failed request leaves pageIndex at 1, so the same page is asked for again on retry.
		assertEquals(1, field(news, "pageIndex"));

		list.getChildAt(list.getChildCount() - 1).performClick();
		// With the server back, the next page is empty: the toast shows and the row count stays at
		// 1.
		assertEquals("没有更多数据！", waitForToast());
		assertEquals(1, rows(list));

		// Position 1 is passed as the clicked position, and the Intent it starts carries that
		// row's article title and url.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(WebContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("明星教师风采：王芳", article.getStringExtra("title"));
		// The url is fetched and its body must contain the article title, showing it points at
		// that article.
		assertTrue(read(article.getStringExtra("url")).contains("明星教师风采：王芳"));
	}

	private static String read(String url) throws java.io.IOException {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	@Test
	public void reopenedScreenShowsTheActivityTab() {
		runInitDataService();
		HomeActivity home = follow(logIn(PHONE, PASSWORD));
		click(home, R.id.rl_home_notify);
		NewsListActivity news = follow(shadowOf(home).getNextStartedActivity());
		ListView list = news.findViewById(R.id.xlv_news_list);
		waitFor(() -> rows(list) == 2);
		click(news, R.id.tab_news_reader);
		waitFor(() -> rows(list) == 1);
		news.finish();

		click(home, R.id.rl_home_notify);
		NewsListActivity again = follow(shadowOf(home).getNextStartedActivity());
		ListView rows = again.findViewById(R.id.xlv_news_list);
		waitFor(() -> rows(rows) == 2);
		assertEquals("周末公益音乐会", title(rows, 0, R.id.txt_news_activity_title));
		assertEquals(View.VISIBLE, again.findViewById(R.id.img_label_news_tab_activity).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.img_label_news_tab_reader).getVisibility());
	}
}

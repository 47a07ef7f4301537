/*
 * Checks the more page's two static pages, its feedback form and the web page screen. Each entry
 * on the more page is judged by the url extra of the Intent it starts. The test follows feedback
 * into its own Activity, where an empty submit is refused locally and a filled one reaches the
 * test server and closes the screen. The web screen test reads the title bar and the WebView's
 * shadow to confirm that links load inside the same view.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velsatia.musicloveteacher.ui.FeedBackActivity;
import com.velsatia.musicloveteacher.ui.MoreActivity;
import com.velsatia.musicloveteacher.ui.WebContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 18 and 19: the more page, its pages and feedback, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestSupport {

	/**
	 * Clicks an entry and returns the url extra of the Intent it started, consuming that Intent so
	 * the next call sees only its own click.
	 */
	private static String url(MoreActivity more, int id) {
		click(more, id);
		return shadowOf(more).getNextStartedActivity().getStringExtra("url");
	}

	@Test
	public void pagesAndFeedback() {
		logIn(PHONE, PASSWORD);
		MoreActivity more = launch(MoreActivity.class);
		assertEquals("file:///android_asset/about_us.html", url(more, R.id.rl_more_about_us));
		assertEquals("file:///android_asset/articles_of_agreement.html", url(more, R.id.rl_more_protocol));
		click(more, R.id.rl_more_feedback);
		FeedBackActivity feedback = follow(shadowOf(more).getNextStartedActivity());
		click(feedback, R.id.btn_feedback_submit);
		assertEquals("请输入反馈内容！", waitForToast());
		// The refused empty submit must not reach the server at all.
		assertTrue(server().feedbacks().isEmpty());
		type(feedback, R.id.et_feed_back, "希望增加月历视图");
		type(feedback, R.id.et_feed_back_contact, "13800000000");
		click(feedback, R.id.btn_feedback_submit);
		assertEquals("感谢您的反馈！", waitForToast());
		// feedbacks() keeps one array per submission, and index 0 holds the content text.
		assertEquals("希望增加月历视图", server().feedbacks().get(0)[0]);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void webPageShowsItsTitleAndKeepsLinksInside() {
		WebContentActivity web = launch(WebContentActivity.class, new Intent(app(), WebContentActivity.class)
				.putExtra("title", "关于我们").putExtra("url", "file:///android_asset/about_us.html"));
		assertEquals("关于我们", text(web, R.id.txt_title_center_03));
		WebView view = web.findViewById(R.id.wv_web_content);
		ShadowWebView shadow = shadowOf(view);
		assertEquals("file:///android_asset/about_us.html", shadow.getLastLoadedUrl());
		// True from shouldOverrideUrlLoading means the client handled the link itself. The last
		// loaded url then shows the link was loaded into this same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/articles_of_agreement.html"));
		assertEquals("file:///android_asset/articles_of_agreement.html", shadow.getLastLoadedUrl());
		assertFalse(web.isFinishing());
		// The back arrow in the title bar finishes the screen.
		click(web, R.id.img_title_left_03);
		assertTrue(web.isFinishing());
	}
}

/*
 * Checks the debug page. After the data service has loaded the area database, the query button
 * must show the seeded area row, and the login and class buttons must show the raw answers the
 * backend gives.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertTrue;

import com.velsatia.musicloveteacher.ui.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the debug page's area row and its calls to port 8066. */
@RunWith(RobolectricTestRunner.class)
public class DebugPageTest extends AppTestSupport {

	@Test
	public void showsAreaRowAndServerAnswers() {
		// The area row only exists after the data service has filled the database.
		runInitDataService();
		TestActivity page = launch(TestActivity.class);
		click(page, R.id.btn_test_query_db);
		assertTrue(text(page, R.id.txt_result).startsWith("id->37000000\nparentid->0\nname->山东省"));
		click(page, R.id.btn_login);
		// Each call waits until its answer, with the expected Code value, appears in the result
		// text.
		waitFor(() -> text(page, R.id.txt_result).contains("\"Code\":\"5004\""));
		click(page, R.id.btn_get_class);
		waitFor(() -> text(page, R.id.txt_result).contains("\"Code\":\"401\""));
	}
}

/*
 * Tests the order list and an order's detail against the test server. The order list has all,
 * waiting and refused tabs. Each tab click reloads from the server, and the expected row count of
 * each tab shows the load has finished. Agree, refuse and delete each go through a confirm dialog,
 * and the server order's status field shows the result. Paging uses the list's last child, and
 * refresh is a simulated pull-down gesture. The detail screen is reached by clicking a row and
 * loads the order by the id extra.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatia.frame.views.XListView;
import com.velsatia.musicloveteacher.ui.AppointOrderActivity;
import com.velsatia.musicloveteacher.ui.OrderActiivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 and 10: the order tabs, paging, agree, refuse, delete, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestSupport {

	/**
	 * The adapter's count includes the list's header and footer views, so those are subtracted to
	 * count orders.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of an order, as the list shows it. */
	private static View row(ListView list, int index) {
		// The index is shifted past the header views, and the view is built fresh with no view to
		// reuse, so it reflects the current data.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static OrderActiivty openOrders() {
		logIn(PHONE, PASSWORD);
		OrderActiivty orders = launch(OrderActiivty.class);
		ListView list = orders.findViewById(R.id.xlv_order);
		// Waits for the first page, since the tests read rows at once.
		waitFor(() -> rows(list) > 0);
		return orders;
	}

	@Test
	public void tabsPagesAndRefresh() throws Exception {
		OrderActiivty orders = openOrders();
		XListView list = orders.findViewById(R.id.xlv_order);
		// The all tab shows four orders, the waiting tab two and the refused tab one.
		assertEquals(4, rows(list));
		assertEquals("小丽", ((TextView) row(list, 0).findViewById(R.id.txt_student_name)).getText().toString());
		assertEquals("约课时间：周一上午", ((TextView) row(list, 0).findViewById(R.id.txt_order_appoint_time)).getText().toString());
		click(orders, R.id.tab_order_waiting);
		waitFor(() -> rows(list) == 2);
		// Waiting orders show the agree and refuse controls.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_dealing_control).getVisibility());
		click(orders, R.id.tab_order_refused);
		waitFor(() -> rows(list) == 1);
		TextView status = row(list, 0).findViewById(R.id.txt_order_status);
		assertEquals("已拒绝", status.getText().toString());

		withBackendDown(() -> {
			list.getChildAt(list.getChildCount() - 1).performClick();
			assertEquals("网络异常，请稍候再试！", waitForToast());
		});
		// The failed request must not advance currentIndex, so a retry asks for the same page.
		assertEquals(1, field(orders, "currentIndex"));

		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals("没有更多数据！", waitForToast());
		assertEquals(1, rows(list));

		// Order 1004 gets status 6, the same status a delete gives order 1001 in the test below.
		// After the refresh, the refused tab shows no rows.
		server().order(1004).status = 6;
		// The list is given bounds first, because its touch handling works from a laid-out view.
		list.layout(0, 0, 480, 800);
		long now = SystemClock.uptimeMillis();
		// A down, a long downward move and an up act as a pull-down, which reloads the current tab
		// from the server.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
		// The reload returns nothing, so the no-more toast shows and the list empties.
		assertEquals("没有更多数据！", waitForToast());
		assertEquals(0, rows(list));
	}

	@Test
	public void waitingOrdersAreAgreedRefusedAndDeleted() {
		OrderActiivty orders = openOrders();
		XListView list = orders.findViewById(R.id.xlv_order);
		click(orders, R.id.tab_order_waiting);
		waitFor(() -> rows(list) == 2);
		// Agreeing the first waiting order, which is 1002, asks for confirmation. The server then
		// holds status 2 for it, and the row's status label changes in place.
		row(list, 0).findViewById(R.id.btn_agree_order).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("订单已确认！", waitForToast());
		assertEquals(2, server().order(1002).status);
		assertEquals("已确认", ((TextView) row(list, 0).findViewById(R.id.txt_order_status)).getText().toString());
		// The second waiting row is order 1001, and refusing it sets status 3.
		row(list, 1).findViewById(R.id.btn_disagree_order).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("订单已拒绝！", waitForToast());
		assertEquals(3, server().order(1001).status);

		// Long-click handlers take adapter positions, so the header count is added to data index
		// 1.
		int position = 1 + list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		// Picking item 0 of the long-press menu and confirming deletes the order: the server keeps
		// it with status 6, and it leaves the list.
		chooseDialogItem(0);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("订单删除成功！", waitForToast());
		assertEquals(6, server().order(1001).status);
		assertEquals(1, rows(list));
	}

	@Test
	public void detailShowsTheOrder() {
		runInitDataService();
		OrderActiivty orders = openOrders();
		ListView list = orders.findViewById(R.id.xlv_order);
		// In the all tab, data index 3 is order 1001, as the id extra checked below shows.
		int position = 3 + list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(1001, intent.getLongExtra("id", 0));
		AppointOrderActivity detail = follow(intent);
		waitFor(() -> text(detail, R.id.txt_appoint_order_teacher).length() > 0);
		assertEquals("王老师", text(detail, R.id.txt_appoint_order_teacher));
		// Only the start of the time text is compared; the part after the two spaces is not
		// pinned.
		assertTrue(text(detail, R.id.txt_appoint_order_time).startsWith("2025-11-29  "));
		assertEquals("周一上午", text(detail, R.id.txt_appoint_class_time));
		assertEquals("单人教师上门上课", text(detail, R.id.txt_appoint_class_type));
		assertEquals("150元/课时", text(detail, R.id.txt_appoint_order_price));
		assertEquals("8岁", text(detail, R.id.txt_appoint_confirm_student_age));
		assertEquals("男", text(detail, R.id.txt_appoint_confirm_student_sex));
		assertEquals("钢琴", text(detail, R.id.txt_appoint_confirm_student_major));
		assertEquals("希望周一上课", text(detail, R.id.txt_appoint_confirm_student_remarks));

		// An unknown category id leaves the major field empty, while the other fields, such as
		// remarks, still show.
		server().order(1002).categoryId = 99;
		AppointOrderActivity unknown = launch(AppointOrderActivity.class,
				new Intent(app(), AppointOrderActivity.class).putExtra("id", 1002L));
		waitFor(() -> text(unknown, R.id.txt_appoint_order_teacher).length() > 0);
		assertEquals("", text(unknown, R.id.txt_appoint_confirm_student_major));
		assertEquals(server().order(1002).remarks, text(unknown, R.id.txt_appoint_confirm_student_remarks));
	}
}

/*
 * Tests the teacher's weekly schedule against the slots the backend holds for PHONE. It covers
 * ScheduleActivity's grid, setting a free slot through SetClassDialogActivity, resetting a set
 * slot, and the booking list ScheduleAppointRecordActivity shows for a slot. The grid is 4 rows of
 * 8 cells, 32 in all: row 0 holds the weekday headers, and rows 1 to 3 hold the morning, afternoon
 * and evening slots, each row led by its label. The asserted day ids fit (weekday − 1) × 3 +
 * period. For example, cell 19 is row 2, column 3, so Wednesday afternoon gets (3 − 1) × 3 + 2 =
 * 8.
 */
package com.velsatia.musicloveteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatia.musicloveteacher.entity.TeacherSchedule;
import com.velsatia.musicloveteacher.ui.ScheduleActivity;
import com.velsatia.musicloveteacher.ui.ScheduleAppointRecordActivity;
import com.velsatia.musicloveteacher.ui.SetClassDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12: the weekly grid, setting and resetting a slot, and a slot's bookings. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTestSupport {

	private static TeacherSchedule cell(GridView grid, int index) {
		return (TeacherSchedule) grid.getAdapter().getItem(index);
	}

	/**
	 * Renders the cell with no view to reuse and reads its text, so each cell's view must be a
	 * TextView.
	 */
	private static String cellText(GridView grid, int index) {
		return ((TextView) grid.getAdapter().getView(index, null, grid)).getText().toString();
	}

	private static ScheduleActivity openSchedule() {
		logIn(PHONE, PASSWORD);
		ScheduleActivity schedule = launch(ScheduleActivity.class);
		GridView grid = schedule.findViewById(R.id.gv_schedule);
		// Cell 9, Monday morning, is a set slot for PHONE, so waiting for it to be enabled waits
		// for the server's slots to reach the grid.
		waitFor(() -> cell(grid, 9).isEnabled());
		return schedule;
	}

	@Test
	public void gridFillsAndAFreeSlotIsSet() {
		ScheduleActivity schedule = openSchedule();
		GridView grid = schedule.findViewById(R.id.gv_schedule);
		assertEquals(32, grid.getAdapter().getCount());
		assertEquals("一", cellText(grid, 1));
		assertEquals("晚上", cellText(grid, 24));
		// One booked and two left, so this slot takes 3 people.
		assertEquals("约1人\n余2人", cellText(grid, 9));
		assertEquals(8, cell(grid, 19).getDayId());
		assertEquals(15, cell(grid, 29).getDayId());
		assertEquals("设置", cellText(grid, 10));

		// Cell 8 is the morning label, and tapping it starts nothing.
		grid.performItemClick(null, 8, 8);
		assertNull(shadowOf(schedule).getNextStartedActivity());
		// Cell 10, Tuesday morning, is unset and opens the setting dialog for a result.
		grid.performItemClick(null, 10, 10);
		Intent intent = shadowOf(schedule).peekNextStartedActivityForResult().intent;
		assertEquals(SetClassDialogActivity.class.getName(), intent.getComponent().getClassName());
		SetClassDialogActivity set = follow(intent);
		// Empty input asks for a number, a non-number is refused, and 0 and 6 fall outside the
		// allowed range of 1 to 5.
		for (String bad : new String[] { "", "0", "6", "x" }) {
			type(set, R.id.et_dialog_appoint_account, bad);
			click(set, R.id.btn_dialog_set_class);
			assertEquals(bad.isEmpty() ? "请输入本时段可约课人数" : bad.equals("x") ? "请输入正确的可约课人数" : "请输入1-5之间的数",
					waitForToast());
		}
		type(set, R.id.et_dialog_appoint_account, "3");
		// Choosing no home visit is stored as home service 2, and the cell then shows none booked
		// and 3 left.
		click(set, R.id.rb_class_door_no);
		type(set, R.id.et_set_class_explain, "周二上午");
		click(set, R.id.btn_dialog_set_class);
		assertEquals("设置成功！", waitForToast());
		returnResult(schedule, set);
		assertTrue(cell(grid, 10).isEnabled());
		assertEquals(2, cell(grid, 10).getHomeService());
		assertEquals("约0人\n余3人", cellText(grid, 10));

		// The title's right button opens the bundled explanation page.
		click(schedule, R.id.txt_title_right_03);
		assertEquals("file:///android_asset/setting_explain.html",
				shadowOf(schedule).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void enabledSlotOffersRecordsAndReset() {
		ScheduleActivity schedule = openSchedule();
		GridView grid = schedule.findViewById(R.id.gv_schedule);
		grid.performItemClick(null, 9, 9);
		// On a set slot a tap offers a list; item 0 opens the slot's bookings with its day id, 1.
		chooseDialogItem(0);
		Intent records = shadowOf(schedule).getNextStartedActivity();
		assertEquals(ScheduleAppointRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(1, records.getIntExtra("day", 0));

		grid.performItemClick(null, 19, 19);
		// Item 2 resets the slot after confirmation, which leaves the cell disabled and unset.
		chooseDialogItem(2);
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("本时段课表已重置！", waitForToast());
		assertFalse(cell(grid, 19).isEnabled());
		assertEquals("设置", cellText(grid, 19));
	}

	@Test
	public void recordsShowTheSlotAndItsBookings() {
		logIn(PHONE, PASSWORD);
		ScheduleAppointRecordActivity records = launch(ScheduleAppointRecordActivity.class,
				new Intent(app(), ScheduleAppointRecordActivity.class).putExtra("day", 1));
		// Waits for the slot details to arrive before reading them.
		waitFor(() -> text(records, R.id.txt_schedule_detail_time).length() > 0);
		// Day 1 is Monday morning with a home visit. Its 1 booked and 2 left match cell 9, and the
		// second of its two bookings is still pending.
		assertEquals("周一上午", text(records, R.id.txt_schedule_detail_time));
		assertEquals("教师登门上课", text(records, R.id.txt_schedule_detail_type));
		assertEquals("3节", text(records, R.id.txt_schedule_detail_left_class));
		assertEquals("1人", text(records, R.id.txt_schedule_detail_appointed_number));
		assertEquals("2人", text(records, R.id.txt_schedule_detail_left_number));
		ListView list = records.findViewById(R.id.lv_appointed_record);
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("张女士", ((TextView) row.findViewById(R.id.txt_item_record_name)).getText().toString());
		assertEquals("等待处理", ((TextView) row.findViewById(R.id.txt_item_record_status)).getText().toString());
	}
}

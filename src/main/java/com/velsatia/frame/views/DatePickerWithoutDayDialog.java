/*
 * A Holo light date dialog that hides the day column, so only the year and month can be picked.
 */
package com.velsatia.frame.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选年和月的日期对话框（隐藏日的滚轮）
 */
public class DatePickerWithoutDayDialog extends DatePickerDialog {

	public DatePickerWithoutDayDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
		// The day spinner's id is looked up by name in the platform resources; getIdentifier gives
		// 0 when no such id exists, and then nothing is hidden and the full picker shows.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = dayId == 0 ? null : getDatePicker().findViewById(dayId);
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}

/*
 * The date-and-time variant: the base dialog with its 24-hour time picker added, and seconds
 * cleared on OK.
 */
package com.zenlevio.patient.ui.date_time;

import android.content.Context;

/**
 * 年月日时分选择对话框; 监听器同 DateTimePickerDialog.OnDateTimeSetListener (毫秒, 秒为0).
 */
public class DateTimePickerDialogHaveHour extends DateTimePickerDialog {

	public DateTimePickerDialogHaveHour(Context context, long date) {
		super(context, date, true);
	}
}

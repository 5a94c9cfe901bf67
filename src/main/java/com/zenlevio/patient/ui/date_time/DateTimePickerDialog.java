/*
 * Builds an alert dialog holding a DatePicker, plus a 24-hour TimePicker when withTime is set,
 * with both pickers starting at the given millisecond time. The positive button copies the picker
 * values into the same Calendar and passes its millis to the listener. The negative button only
 * dismisses the dialog.
 */
package com.zenlevio.patient.ui.date_time;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期选择对话框: 以给定时间为初值, 点"确定"后把选中的日期(毫秒)交给监听器.
 */
public class DateTimePickerDialog extends DateAndTimePicker implements DialogInterface.OnClickListener {
	/**
	 * Holds the starting time. Fields the pickers do not cover keep their starting values, so a
	 * date-only dialog keeps the original time of day.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final DatePicker datePicker;
	private TimePicker timePicker; // 只在带时分的对话框里有
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long date) {
		this(context, date, false);
	}

	/**
	 * Protected, so only subclasses can choose the variant that includes the time picker.
	 */
	protected DateTimePickerDialog(Context context, long date, boolean withTime) {
		super(context);
		calendar.setTimeInMillis(date);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(datePicker);
		if (withTime) {
			timePicker = new TimePicker(context);
			timePicker.setIs24HourView(true);
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		ScrollView scroll = new ScrollView(context);
		// The ScrollView lets the stacked pickers scroll when they are taller than the dialog.
		scroll.addView(layout);
		setView(scroll);
		setTitle(withTime ? "选择日期和时间" : "选择日期");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus commits a value still being typed into a picker field before it is read.
		datePicker.clearFocus();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		if (timePicker != null) {
			timePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
			calendar.set(Calendar.MINUTE, timePicker.getMinute());
			// Seconds and milliseconds are zeroed only when there is a time picker.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		// With no listener set, OK just closes the dialog.
		if (mListener != null) {
			mListener.OnDateTimeSet(this, calendar.getTimeInMillis());
		}
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}

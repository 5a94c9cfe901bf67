/*
 * Decides whether an appointment time may be submitted: the text must parse strictly as
 * "yyyy-MM-dd HH:mm" and must not be earlier than initDateTime, or than the current minute when
 * initDateTime is empty or unparsable.
 */
package com.zenlevio.patient.ui.date_time;

import android.app.Activity;

import com.zenlevio.patient.utils.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预约时间检查: 时间须为 "yyyy-MM-dd HH:mm", 且不早于起始时间 (initDateTime, 空则为当前时间).
 */
public class DateTimePickDialogUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private final String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.initDateTime = initDateTime;
	}

	/** 判断所选时间能否提交 */
	public boolean canCommit(String dateTime) {
		Date picked = parse(dateTime);
		if (picked == null) {
			return false;
		}
		Date earliest = parse(initDateTime);
		if (earliest == null) {
			// 当前时间, 精确到分钟
			earliest = parse(new SimpleDateFormat(FORMAT).format(new Date()));
		}
		// Equal times pass. Because the current time is cut to whole minutes, at 10:30:45 a pick
		// of 10:30 is still accepted.
		return !picked.before(earliest);
	}

	private static Date parse(String text) {
		if (TextUtil.isNull(text)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		// Strict parsing turns a month of 13 or a minute of 60 into null instead of rolling it
		// over.
		sdf.setLenient(false);
		try {
			return sdf.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}

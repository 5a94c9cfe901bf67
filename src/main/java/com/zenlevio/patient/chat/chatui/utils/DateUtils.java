package com.zenlevio.patient.chat.chatui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * A message time as the chat list shows it: "HH:mm" today, "昨天 HH:mm" yesterday,
	 * "M月d日 HH:mm" earlier this year, else "yyyy年M月d日 HH:mm".
	 */
	public static String getTimestampString(Date messageDate) {
		Calendar msg = Calendar.getInstance();
		msg.setTime(messageDate);
		Calendar today = Calendar.getInstance();
		String pattern;
		if (sameDay(msg, today)) {
			pattern = "HH:mm";
		} else {
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(msg, yesterday)) {
				pattern = "昨天 HH:mm";
			} else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(messageDate);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}

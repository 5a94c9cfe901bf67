package com.zenlevio.patient.utils.ab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the doctor schedule grid.
 */
public class AbDateUtil {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * Day of the week of the date text as "星期一" … "星期日"; month and day need not be
	 * zero-padded ("2024-3-5" with "yyyy-MM-dd"). "" when the text does not parse.
	 */
	public static String getWeekNumber(String strDate, String inFormat) {
		if (strDate == null || inFormat == null) {
			return "";
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(inFormat, Locale.CHINA);
			f.setLenient(false);
			Date date = f.parse(strDate.trim());
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}

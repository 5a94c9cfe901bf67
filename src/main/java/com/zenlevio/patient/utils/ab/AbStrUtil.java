package com.zenlevio.patient.utils.ab;

/**
 * String checks.
 */
public class AbStrUtil {

	/**
	 * True for null or text that is empty after trimming.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}

package com.zenlevio.patient.utils;

/**
 * Text checks for values coming from the server or from "" + x.
 */
public class TextUtil {

	/**
	 * True for null, blank text and the literal "null" (what "" + null gives).
	 */
	public static boolean isNull(String s) {
		if (s == null) {
			return true;
		}
		String t = s.trim();
		return t.length() == 0 || t.equalsIgnoreCase("null");
	}
}

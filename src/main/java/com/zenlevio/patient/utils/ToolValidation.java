package com.zenlevio.patient.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the login, register and person forms.
 */
public class ToolValidation {
	// Mainland mobile: 11 digits starting with 1.
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	// Chinese name: CJK characters, parts may be joined by a middle dot (少数民族姓名).
	private static final Pattern NAME = Pattern
			.compile("^[\\u3400-\\u4dbf\\u4e00-\\u9fff]+([\\u00b7\\u30fb][\\u3400-\\u4dbf\\u4e00-\\u9fff]+)*$");
	// The SMS code the server sends: 6 digits.
	private static final Pattern VCODE = Pattern.compile("^\\d{6}$");

	/**
	 * True for null, empty or whitespace only (full-width space included).
	 */
	public static boolean isBlankString(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c) && c > ' ' && c != '\u3000') {
				return false;
			}
		}
		return true;
	}

	public static boolean checkMobilePhoneNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * True when the name is 2 or more Chinese characters (a middle dot between parts allowed).
	 */
	public static boolean checkNameChinese(String name) {
		if (name == null || !NAME.matcher(name).matches()) {
			return false;
		}
		int cjk = 0;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c != '\u00b7' && c != '\u30fb') {
				cjk++;
			}
		}
		return cjk >= 2;
	}

	public static boolean checkMobileVerifyCode(String code) {
		return code != null && VCODE.matcher(code).matches();
	}
}

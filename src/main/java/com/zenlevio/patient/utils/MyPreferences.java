/*
 * Keeps the signed-in user's login and profile in one private SharedPreferences file and hands
 * them back, text values as "" when absent and sex as an int. setUserInfo writes the profile
 * fields together in a single commit. The default member id, focus count, member count, avatar
 * picture and come-state flag each have their own setter. clear() drops only the ACCOUNT_KEYS
 * entries, so the come-state flag survives it, whereas clearAll() empties the whole file. Every
 * write goes through commit(), so it is on disk when the call returns.
 */
package com.zenlevio.patient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevio.patient.entity.data.UserEntity;

/**
 * The stored login and profile (SharedPreferences). The password is kept plain; Submit sends its
 * MD5.
 */
public class MyPreferences {
	/**
	 * File name of the store; changing it leaves earlier data behind in the old file.
	 */
	private static final String NAME = "zenlevio_patient";

	/**
	 * These key strings are what sits on disk: renaming one makes values saved under the old text
	 * unreadable.
	 */
	private static final String MOBILE = "mobile";
	private static final String PASSWD = "passwd";
	private static final String REGION_ID = "region_id";
	private static final String RESIDENTS_ID = "residents_id";
	private static final String SEX = "sex";
	private static final String USER_NAME = "name";
	private static final String CARD_ID = "cardId";
	private static final String ADDRESS = "address";
	private static final String AGE = "age";
	private static final String QRCODE = "qrcode";
	private static final String HEAD_IMG_URL = "headImgUrl";
	private static final String HEADPIC = "headpic";
	private static final String RECOMMEND = "recommend";
	private static final String DEFUALT_ID = "defualtId";
	private static final String FOCUS_NUMBER = "focusNumber";
	private static final String MEMBERS_NUMBER = "membersNumber";
	private static final String LOCAL_COOKIE = "localCookie";
	private static final String COME_STATE = "comeState";

	// Everything that belongs to the signed-in account; clear() forgets these.
	private static final String[] ACCOUNT_KEYS = { MOBILE, PASSWD, REGION_ID, RESIDENTS_ID, SEX,
			USER_NAME, CARD_ID, ADDRESS, AGE, QRCODE, HEAD_IMG_URL, HEADPIC, RECOMMEND, DEFUALT_ID,
			FOCUS_NUMBER, MEMBERS_NUMBER, LOCAL_COOKIE };

	private final SharedPreferences sp;

	public MyPreferences(Context context) {
		// Using the application context keeps no Activity referenced, and every instance opens the
		// same named file, so a write through one instance is read through another.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores every field of the user (a null field removes its value).
	 */
	public void setUserInfo(UserEntity user) {
		if (user == null) {
			return;
		}
		// One editor and one commit store all thirteen fields together; the default id, the two
		// counts, the cookie and the come-state are not touched here and keep their values.
		sp.edit().putString(MOBILE, user.getMobile())
				.putString(PASSWD, user.getPasswd())
				.putString(REGION_ID, user.getRegion_id())
				.putString(RESIDENTS_ID, user.getResidents_id())
				.putInt(SEX, user.getSex())
				.putString(USER_NAME, user.getName())
				.putString(CARD_ID, user.getCardId())
				.putString(ADDRESS, user.getAddress())
				.putString(AGE, user.getAge())
				.putString(QRCODE, user.getQrcode())
				.putString(HEAD_IMG_URL, user.getHeadImgUrl())
				.putString(HEADPIC, user.getHeadpic())
				.putString(RECOMMEND, user.getRecommend())
				.commit();
	}

	public String getMobile() {
		return get(MOBILE);
	}

	public String getPasswd() {
		return get(PASSWD);
	}

	public String getRegion_id() {
		return get(REGION_ID);
	}

	public String getResidents_id() {
		return get(RESIDENTS_ID);
	}

	/**
	 * 0 = female, 1 = male, 2 = unknown (default).
	 */
	public int getSex() {
		return sp.getInt(SEX, 2);
	}

	public String getName() {
		return get(USER_NAME);
	}

	public String getCardId() {
		return get(CARD_ID);
	}

	public String getAddress() {
		return get(ADDRESS);
	}

	public String getAge() {
		return get(AGE);
	}

	public String getQrcode() {
		return get(QRCODE);
	}

	public String getHeadImgUrl() {
		return get(HEAD_IMG_URL);
	}

	/**
	 * Base64 of the avatar picture.
	 */
	public String getHeadpic() {
		return get(HEADPIC);
	}

	public void setHeadpic(String headpic) {
		put(HEADPIC, headpic);
	}

	public String getRecommend() {
		return get(RECOMMEND);
	}

	/**
	 * Id of the default family member.
	 */
	public String getDefualtId() {
		return get(DEFUALT_ID);
	}

	public void setDefualtId(String id) {
		put(DEFUALT_ID, id);
	}

	public String getFocusNumber() {
		return get(FOCUS_NUMBER);
	}

	public void setFocusNumber(String number) {
		put(FOCUS_NUMBER, number);
	}

	public String getMembersNumber() {
		return get(MEMBERS_NUMBER);
	}

	public void setMembersNumber(String number) {
		put(MEMBERS_NUMBER, number);
	}

	public String getLocalCookie() {
		return get(LOCAL_COOKIE);
	}

	/**
	 * Set false before the APK installer starts.
	 */
	public void setComeState(boolean state) {
		// COME_STATE is not in ACCOUNT_KEYS, so clear() keeps this flag and only clearAll()
		// removes it.
		sp.edit().putBoolean(COME_STATE, state).commit();
	}

	/**
	 * Forgets the stored login and the account's profile (after "wrong account or password").
	 */
	public void clear() {
		// All removals go into one editor and one commit, so the account keys disappear together.
		SharedPreferences.Editor editor = sp.edit();
		for (String key : ACCOUNT_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Forgets everything (log out).
	 */
	public void clearAll() {
		sp.edit().clear().commit();
	}

	private String get(String key) {
		// A missing key reads as "", never null, so callers cannot tell an unset value from an
		// empty one.
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}

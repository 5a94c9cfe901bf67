package com.zenlevio.patient.chat.chatui.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * Text of chat messages for display. The app ships no emoji pictures, so emoji codes stay as text.
 */
public class SmileUtils {
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return spannableFactory.newSpannable(text == null ? "" : text);
	}
}

/*
 * Passes context and text straight to ToastUtils.showToast and adds no behaviour of its own.
 */
package com.zenlevio.patient.utils.ab;

import android.content.Context;

import com.zenlevio.patient.utils.sys.ToastUtils;

/**
 * Short toast (same as ToastUtils).
 */
public class AbToastUtil {

	public static void showToast(Context context, String text) {
		ToastUtils.showToast(context, text);
	}
}

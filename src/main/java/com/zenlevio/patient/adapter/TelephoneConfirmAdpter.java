/*
 * Reuses the shared order photo grid for a read-only view, passing false where order screens pass
 * true.
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;

/**
 * 会诊专家预约订单确认页的附件预览: 只读显示下单时选的图片 (Bimp.tempSelectBitmap), 不能添加.
 */
public class TelephoneConfirmAdpter extends OrderPhotoGridAdapter {

	/**
	 * Accepts any Activity, whereas the order adapters each require their own screen type.
	 */
	public TelephoneConfirmAdpter(Activity act) {
		super(act, false);
	}
}

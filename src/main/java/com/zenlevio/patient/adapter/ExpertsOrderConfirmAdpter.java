/*
 * Passes canAdd false, so the grid has no add cell and inert images.
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;

/**
 * 专科专家咨询订单确认页的附件预览: 只读显示下单时选的图片 (Bimp.tempSelectBitmap), 不能添加.
 */
public class ExpertsOrderConfirmAdpter extends OrderPhotoGridAdapter {

	public ExpertsOrderConfirmAdpter(Activity act) {
		super(act, false);
	}
}

/*
 * Passes canAdd false, so the grid has no add cell and inert images.
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;

/**
 * 就诊挂号订单确认页的附件预览: 只读显示下单时选的图片 (Bimp.tempSelectBitmap), 不能添加.
 */
public class FacetofaceOrderConfirmAdpter extends OrderPhotoGridAdapter {

	public FacetofaceOrderConfirmAdpter(Activity act) {
		super(act, false);
	}
}

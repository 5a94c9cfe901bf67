package com.zenlevio.patient.adapter;

import com.zenlevio.patient.act.main.mainson.FacetofaceOrderAct;

/**
 * 就诊挂号订单的附件照片墙: 已选图片加"添加图片"格子, portraitDialog 负责拍照(宿主在 onActivityResult 3023 里取 getPhotoUri()).
 */
public class FacetofaceOrderAdpter extends OrderPhotoGridAdapter {

	public FacetofaceOrderAdpter(FacetofaceOrderAct act) {
		super(act, true);
	}
}

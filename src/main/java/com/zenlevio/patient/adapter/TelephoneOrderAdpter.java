package com.zenlevio.patient.adapter;

import com.zenlevio.patient.act.main.mainson.TelephoneDoctorOrderAct;

/**
 * 会诊专家预约订单的附件照片墙: 已选图片加"添加图片"格子, portraitDialog 负责拍照(宿主在 onActivityResult 3023 里取 getPhotoUri()).
 */
public class TelephoneOrderAdpter extends OrderPhotoGridAdapter {

	public TelephoneOrderAdpter(TelephoneDoctorOrderAct act) {
		super(act, true);
	}
}

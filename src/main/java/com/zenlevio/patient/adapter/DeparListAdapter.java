/*
 * Reuses the row layout and binding of HospitalAdapter, overriding only nameOf so each row shows
 * the department name.
 */
package com.zenlevio.patient.adapter;

import android.content.Context;

import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

/**
 * 科室选择列表: 每行一个科室名称.
 */
public class DeparListAdapter extends HospitalAdapter {

	public DeparListAdapter(Context context, List<JDataEntity> jData) {
		super(context, jData);
	}

	@Override
	protected String nameOf(JDataEntity item) {
		return item.getDeparName();
	}
}

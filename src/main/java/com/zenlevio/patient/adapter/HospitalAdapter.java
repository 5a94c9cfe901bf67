/*
 * Binds a list of JDataEntity rows to a one-TextView layout. getView inflates item_select_name
 * only when no recycled view is given, then sets the text from nameOf, which subclasses override
 * to show another field. The list is held as passed and must not be null.
 */
package com.zenlevio.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

/**
 * 医院选择列表: 每行一个医院名称.
 */
public class HospitalAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<JDataEntity> jData;

	public HospitalAdapter(Context context, List<JDataEntity> jData) {
		this.inflater = LayoutInflater.from(context);
		this.jData = jData;
	}

	@Override
	public int getCount() {
		return jData.size();
	}

	@Override
	public Object getItem(int position) {
		return jData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_name, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.tv_selectname);
		name.setText(nameOf(jData.get(position)));
		return convertView;
	}

	/**
	 * Hook for subclasses; DeparListAdapter returns the department name here.
	 */
	protected String nameOf(JDataEntity item) {
		return item.getHospitalName();
	}
}

/*
 * Lists a family member's case records, one row per record showing visit date, hospital,
 * department and doctor. The adapter keeps the list object it was given and changes it only
 * through replaceAll. That method copies the new rows into the same list and then notifies the
 * view.
 */
package com.zenlevio.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.FamilyCaseAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;

public class FamilyCaseAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Final and shared with the caller, so replaceAll changes its contents instead of replacing
	 * the reference.
	 */
	private final List<JDataEntity> listInfo;

	public FamilyCaseAdapter(FamilyCaseAct pFamilyCaseAct, List<JDataEntity> pjData) {
		inflater = LayoutInflater.from(pFamilyCaseAct);
		listInfo = pjData;
	}

	public void replaceAll(List<JDataEntity> data) {
		listInfo.clear();
		// A null argument leaves the list empty rather than failing, and the view then shows no
		// rows.
		if (data != null) {
			listInfo.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.act_my_familycaseitem, null);
		}
		Lg.d("getItemView+++",""+listInfo.toString());
		TextView  casedate = ViewHolder.get(convertView, R.id.tv_casedate);//就诊日期
		TextView  hospital = ViewHolder.get(convertView, R.id.tv_hospital);//就诊医院
		TextView  departments = ViewHolder.get(convertView, R.id.tv_departments);//就诊科室
		TextView  doctor = ViewHolder.get(convertView, R.id.tv_doctor);//就诊医生
		// All four fields are written on every bind, so a recycled row does not keep another
		// record's text.
		hospital.setText(listInfo.get(position).getHospital());
		casedate.setText(listInfo.get(position).getVisitingTime());
		departments.setText(listInfo.get(position).getDepar());
		doctor.setText(listInfo.get(position).getDoctor());

		return convertView;
	}
}

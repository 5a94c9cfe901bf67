/*
 * Fills the online experts list with one doctor row per JDataEntity, with the photo loaded through
 * a Fresco SimpleDraweeView. The adapter works from any Context and holds the caller's list by
 * reference, so changes the caller makes show after notifyDataSetChanged. setData switches to
 * another list and redraws.
 */
package com.zenlevio.patient.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

public class ExpertsOnlineAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Shared with the caller rather than copied; setData may clear it.
	 */
	private List<JDataEntity> jData;
	
	public ExpertsOnlineAdapter(Context context, List<JDataEntity> doctorlist) {
		
		 this.inflater=LayoutInflater.from(context);
		 this.jData=doctorlist;
	}

	/**
	 * The held list is cleared before a new one is assigned, so the caller's earlier list is
	 * emptied. The same list instance, refilled and passed in again, is kept as it is.
	 */
	public void setData(List<JDataEntity> jData) {
		if (this.jData != jData) {
			this.jData.clear();
		}
		this.jData = jData;
		this.notifyDataSetChanged();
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
		if (convertView==null){
			// Rows share the doctor list item layout, inflated without a parent; a recycled row is
			// rebound view by view below.
			convertView=inflater.inflate(R.layout.act_my_doctorlistitem, null);
		}
		SimpleDraweeView doctorimage= ViewHolder.get(convertView, R.id.iv_doctorimage);
		TextView icondoctorname= ViewHolder.get(convertView, R.id.tv_icondoctorname);
		TextView doctorname=ViewHolder.get(convertView, R.id.tv_doctorname);
		TextView doctorlevel=ViewHolder.get(convertView, R.id.tv_doctorlevel);
		TextView hospitalName=ViewHolder.get(convertView, R.id.tv_hospitalName);
		TextView deparname=ViewHolder.get(convertView, R.id.tv_deparname);
		TextView specialty=ViewHolder.get(convertView, R.id.tv_specialty);
		TextView couponsfees=ViewHolder.get(convertView, R.id.tv_couponsfees);
		TextView faceToFees=ViewHolder.get(convertView, R.id.tv_faceToFees);
		
		JDataEntity jDataEntity= jData.get(position);
		
		// A null entry binds nothing.
		if(jDataEntity!=null){
			// SimpleDraweeView loads the image from the URI asynchronously; a null URL passes
			// null, because Uri.parse throws on null.
			doctorimage.setImageURI(jDataEntity.getHeadImgUrl() == null ? null : Uri.parse(jDataEntity.getHeadImgUrl()));
			doctorname.setText(jDataEntity.getDoctorName());
			doctorlevel.setText(jDataEntity.getDoctorLevel());
			hospitalName.setText(jDataEntity.getHospitalName());
			deparname.setText(jDataEntity.getDeparName());
			specialty.setText(jDataEntity.getProfessionalField());
			// Both fee strings are shown as given, with no formatting.
			couponsfees.setText(jDataEntity.getCouponsFees());
			faceToFees.setText(jDataEntity.getFaceToFees());
		}
		return convertView;
	}

}

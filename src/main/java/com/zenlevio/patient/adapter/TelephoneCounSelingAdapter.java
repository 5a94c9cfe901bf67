/*
 * Lists the doctors who offer telephone consultation, one row for each JDataEntity. Each row shows
 * the head image, name, level, hospital, department, professional field, fee and call length.
 * TelephoneCounSelingAct creates the adapter with a first list and hands later lists to setData,
 * which swaps the list and redraws. Each text field that is null is shown as an empty string, so a
 * recycled row never keeps another doctor's text.
 */
package com.zenlevio.patient.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;

/**
 * 电话咨询
 */
public class TelephoneCounSelingAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Replaced by setData rather than copied. getCount, getItem and getView always read whichever
     * list is current.
     */
    private List<JDataEntity> jData;

    public TelephoneCounSelingAdapter(TelephoneCounSelingAct context, List<JDataEntity> jDatasList) {

        this.inflater = LayoutInflater.from(context);
        this.jData = jDatasList;
    }

    /**
     * 刷新数据
     */
    public void setData(List<JDataEntity> jDatasList) {
        // This clears the list object held until now (unless it is the one passed in again), then
        // swaps in the new one and redraws.
        if (jData != jDatasList) {
            jData.clear();
        }
        jData = jDatasList;
        notifyDataSetChanged();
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

        // Only a missing view is inflated. Recycled rows are rebound in full below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_main_telephonedoctoritem, null);
        }

        SimpleDraweeView doctorimage = ViewHolder.get(convertView, R.id.iv_doctorimage);
        TextView doctorname = ViewHolder.get(convertView, R.id.tv_doctorname);
        TextView doctorlevel = ViewHolder.get(convertView, R.id.tv_doctorlevel);
        TextView hospitalName = ViewHolder.get(convertView, R.id.tv_hospitalName);
        TextView deparname = ViewHolder.get(convertView, R.id.tv_deparname);
        TextView specialty = ViewHolder.get(convertView, R.id.tv_specialty);
        TextView fees = ViewHolder.get(convertView, R.id.tv_fees);
        TextView timeLong = ViewHolder.get(convertView, R.id.tv_timeLong);

        // If the entity at this position is null, no view is touched and the recycled row keeps
        // what it showed.
        if (jData != null && jData.size() > 0) {
            JDataEntity jDataEntity = jData.get(position);
            if (jDataEntity != null) {
                // A doctor without a head image URL shows no picture, so a reused row does not keep
                // the last doctor's.
                doctorimage.setImageURI(jDataEntity.getHeadImgUrl() == null ? null : Uri.parse(jDataEntity.getHeadImgUrl()));
                Lg.d("getView_getDoctorName", "" + jDataEntity.getDoctorName());
                // Each getter is called twice, once for the null test and once for the text. An
                // empty string passes through unchanged.
                doctorname.setText(jDataEntity.getDoctorName() == null ? "" : jDataEntity.getDoctorName());
                doctorlevel.setText(jDataEntity.getDoctorLevel() == null ? "" : jDataEntity.getDoctorLevel());
                hospitalName.setText(jDataEntity.getHospitalName() == null ? "" : jDataEntity.getHospitalName());
                deparname.setText(jDataEntity.getDeparName() == null ? "" : jDataEntity.getDeparName());
                specialty.setText(jDataEntity.getProfessionalField() == null ? "" : jDataEntity.getProfessionalField());
                // The fee column shows getCouponsFees as plain text, with no currency formatting.
                fees.setText(jDataEntity.getCouponsFees() == null ? "" : jDataEntity.getCouponsFees());
                timeLong.setText(jDataEntity.getTimeLong() == null ? "" : jDataEntity.getTimeLong());
            }
        }
        return convertView;
    }

}

/*
 * Fills a list view with doctor rows from a list of JDataEntity that is held by reference. getView
 * inflates item_my_myattention only when no recycled row is passed in, looks up its child views
 * through ViewHolder.get, and fills them from the entity at the given position. The doctor type
 * string picks one of two blocks: "1" shows the expert icon and expert fee block, and "2" shows
 * the plain doctor block with a fee and a minute count. setData swaps in a new list and calls
 * notifyDataSetChanged, so the list view asks again for the count and the rows.
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

/**
 * 显示医生列表数据
 * ClassName: AttentionAdapter
 */
public class AttentionAdapter extends BaseAdapter {
    /**
     * Built once from the activity given to the constructor and reused for every row that needs
     * inflating.
     */
    private final LayoutInflater inflater;
    /**
     * Expected to be non-null, since getCount, getItem and setData all call into it directly.
     */
    private List<JDataEntity> jData;

    /**
     * Keeps the caller's list by reference; setData later clears this same list object when given
     * another one.
     */
    public AttentionAdapter(Activity mAct, List<JDataEntity> jData) {
        inflater = LayoutInflater.from(mAct);
        this.jData = jData;
    }

    /**
     * The held list is cleared before a new one is stored, so the list given to the constructor
     * ends up empty. The list already held, refilled and passed in again, is kept as it is.
     */
    public void setData(List<JDataEntity> jData) {
        if (this.jData != jData) {
            this.jData.clear();
        }
        this.jData = jData;
        notifyDataSetChanged();
    }

    /**
     * The list view takes its row count from the list size, so an empty list shows no rows.
     */
    public int getCount() {
        return jData.size();
    }

    public Object getItem(int position) {
        return jData.get(position);
    }

    /**
     * The position doubles as the id, so an id matches the same entity only while the list order
     * stays the same.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already has this layout, so only a missing one is inflated; with a null
        // parent, the root's layout params from the XML are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_myattention, null);
        }

        SimpleDraweeView doctorimage = ViewHolder.get(convertView, R.id.iv_doctorimage);
        TextView icondoctorname = ViewHolder.get(convertView, R.id.tv_icondoctorname);
        TextView doctorname = ViewHolder.get(convertView, R.id.tv_doctorname);
        TextView doctorlevel = ViewHolder.get(convertView, R.id.tv_doctorlevel);
        TextView hospitalName = ViewHolder.get(convertView, R.id.tv_hospitalName);
        TextView deparname = ViewHolder.get(convertView, R.id.tv_deparname);
        TextView specialty = ViewHolder.get(convertView, R.id.tv_specialty);
        TextView couponsfees = ViewHolder.get(convertView, R.id.tv_couponsfees);
        TextView faceToFees = ViewHolder.get(convertView, R.id.tv_faceToFees);

        TextView tv_fees = ViewHolder.get(convertView, R.id.tv_fees);
        TextView tv_timeLong = ViewHolder.get(convertView, R.id.tv_timeLong);

        LinearLayout ll_doctor = ViewHolder.get(convertView, R.id.ll_doctor);
        LinearLayout ll_expert = ViewHolder.get(convertView, R.id.ll_expert);

        // A null entry skips all binding, and the row is returned as it stands.
        JDataEntity jDataEntity = jData.get(position);
        if (jDataEntity != null) {
            // When there is no head image url, null is passed to the SimpleDraweeView instead of
            // being parsed.
            doctorimage.setImageURI(jDataEntity.getHeadImgUrl() == null ? null : Uri.parse(jDataEntity.getHeadImgUrl()));//头像
            doctorname.setText(jDataEntity.getDoctorName());//医生姓名
            doctorlevel.setText(jDataEntity.getDoctorLevel());//医生职称
            hospitalName.setText(jDataEntity.getHospitalName());//诊所名称
            deparname.setText(jDataEntity.getDeparName());//科室名称
            specialty.setText(jDataEntity.getProfessionalField());//专业领域

            // For example, type "1" shows the expert icon and the expert block, hides the doctor
            // block, and fills the coupon and face-to-face fee texts. A value other than "1" or
            // "2" changes no visibility and no fee text.
            if (jDataEntity.getDoctorType().equals("1")) {//1为专家  2为医生
                icondoctorname.setVisibility(View.VISIBLE);
                ll_expert.setVisibility(View.VISIBLE);
                ll_doctor.setVisibility(View.GONE);
                couponsfees.setText(jDataEntity.getCouponsFees());//劵抵消费
                faceToFees.setText(jDataEntity.getFaceToFees());//面对面咨询费用
            } else if (jDataEntity.getDoctorType().equals("2")) {
                tv_fees.setText(jDataEntity.getCouponsFees());//支付费用数量
                // The time length gets a minutes suffix, so a value of 30 shows as "30分钟".
                tv_timeLong.setText((jDataEntity.getTimeLong() + "分钟"));
                icondoctorname.setVisibility(View.GONE);
                ll_expert.setVisibility(View.GONE);
                ll_doctor.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}

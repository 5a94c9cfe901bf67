/*
 * Lists the patient's coupons as adapter rows, one inflated row for each JDataEntity in the list
 * given to the constructor. The list is held by reference, so changes the caller makes appear on
 * the next redraw. MyCouponAct can turn the row check boxes on with setCheckBoxVisible. Tapping a
 * box sends that coupon's face value and ID back to the screen that opened the list, then closes
 * the coupon screen. The result code is chosen by the act string given at construction.
 */
package com.zenlevio.patient.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;

import java.util.List;

/**
 * 优惠券
 */
public class MyCouponAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<JDataEntity> couponList;
    private MyCouponAct context;

    private int itemPosition;

    /**
     * Read only while a row is bound. setCheckBoxVisible does not redraw, so a change shows once
     * rows are bound again, for example after notifyDataSetChanged.
     */
    private boolean visible;
    /**
     * Name of the screen that opened the coupon list. It must match one of the case labels in the
     * check box listener exactly, or a tap returns nothing.
     */
    private final String act;

    public MyCouponAdapter(MyCouponAct context, List<JDataEntity> jData, String act) {

        this.inflater = LayoutInflater.from(context);
        this.couponList = jData;
        this.context = context;
        this.act = act;
        this.visible = false;
    }

    /**
     * Only stores the flag and logs it. The caller must trigger a redraw for existing rows to
     * change.
     */
    public void setCheckBoxVisible(boolean visibleForShow) {
        this.visible = visibleForShow;
        Lg.d("MyCouponAdapter_setCheckBoxVisible", "当前checkBox是" + visibleForShow);
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Every field below is
            // rebound either way.
            convertView = inflater.inflate(R.layout.act_my_counponitem, null);
        }
        ImageView couponimage = ViewHolder.get(convertView, R.id.iv_couponimage);
        TextView coupontype = ViewHolder.get(convertView, R.id.tv_coupontype);
        TextView couponsSerial = ViewHolder.get(convertView, R.id.tv_couponsSerial);
        TextView validdate = ViewHolder.get(convertView, R.id.tv_validdate);
        TextView startDate = ViewHolder.get(convertView, R.id.tv_startDate);
        TextView couponsPar = ViewHolder.get(convertView, R.id.tv_couponsPar);
        TextView useThresholdMoney = ViewHolder.get(convertView, R.id.tv_useThresholdMoney);
        CheckBox cb_isuse = ViewHolder.get(convertView, R.id.cb_isuse);
        // A new listener is set on each bind. A recycled box therefore acts for the position bound
        // last, not the one it was first created for.
        cb_isuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDataEntity jDataEntity = couponList.get(position);
                String couponsPar = jDataEntity.getCouponsPar();
                String id = jDataEntity.getId();    //优惠券ID
                Intent intent = new Intent();
                intent.putExtra("couponsPar", couponsPar);
                intent.putExtra("couponId", id);
                // Each known caller gets its own result code with the same two extras, and then
                // MyCouponAct finishes so control returns to that caller. An unknown act string
                // falls to default, so nothing is returned and the screen stays open.
                switch (act) {
                    case "FacetofaceOrderAct":
                        context.setResult(20, intent);
                        context.finish();
                        break;
                    case "TelephoneDoctorOrderAct":
                        context.setResult(40, intent);
                        context.finish();
                        break;
                    case "ComboProductOrderAct":
                        context.setResult(50, intent);
                        context.finish();
                        break;
                    case "ExpertsOnlineOrderAct":
                        context.setResult(10, intent);
                        context.finish();
                        break;
                    case "ServiceReservationAct":
                        context.setResult(3, intent);
                        context.finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // Both branches set the visibility, so a recycled row never keeps the state it had before.
        if (visible) {
            cb_isuse.setVisibility(View.VISIBLE);
        } else {
            cb_isuse.setVisibility(View.GONE);
        }
        final JDataEntity jDataEntity = couponList.get(position);
        if (jDataEntity != null) {
            // Codes "1", "2" and "3" each pick a label. An empty code, or any other value, sets no
            // text, so the row keeps whatever the layout or the recycled row already showed.
            if (!TextUtil.isNull(jDataEntity.getGetWay())) {
                if (jDataEntity.getGetWay().equals("1")) {
                    coupontype.setText("注册获得");
                } else if (jDataEntity.getGetWay().equals("2")) {
                    coupontype.setText("推荐获得");
                } else if (jDataEntity.getGetWay().equals("3")) {
                    coupontype.setText("其他");
                }
            }

            // The remaining fields are shown as the entity holds them, with no formatting.
            useThresholdMoney.setText(jDataEntity.getUseThresholdMoney());
            couponsPar.setText(jDataEntity.getCouponsPar());
            couponsSerial.setText(jDataEntity.getCouponsSerial());
            startDate.setText(jDataEntity.getStartDate());
            validdate.setText(jDataEntity.getValidityDate());
        }
        return convertView;
    }


}

/*
 * Lists combo products for ComboProductAct, binding the name, total amount, dates, description and
 * an image from each JDataEntity. A row is inflated from act_mian_comboproductlistitem only when
 * no recycled view is passed in, and its children are looked up through ViewHolder.get. setData
 * empties the list object held so far, stores the new one and triggers a redraw, so getCount and
 * getView then read the new list.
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
import com.zenlevio.patient.act.main.ComboProductAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;

import java.util.List;

public class ComboProductListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference from the constructor; setData replaces it.
     */
    private List<JDataEntity> jData;
    private ComboProductAct context;

    public ComboProductListAdapter(ComboProductAct comboProductAct, List<JDataEntity> jData) {
        inflater = LayoutInflater.from(comboProductAct);
        context = comboProductAct;
        this.jData = jData;
    }

    /**
     * The old list object is cleared before the field points at the new one, and then the list
     * view is told to refresh.
     */
    public void setData(List<JDataEntity> data) {
        this.jData.clear();
        jData = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return jData.size();
    }

    public Object getItem(int position) {
        return jData.get(position);
    }

    /**
     * The position is used as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_mian_comboproductlistitem, null);
        }

        TextView comboName = ViewHolder.get(convertView, R.id.tv_comboName);
        SimpleDraweeView couponimage = ViewHolder.get(convertView, R.id.iv_couponimage);
        TextView totalAmount = ViewHolder.get(convertView, R.id.tv_totalAmount);
        TextView couponsSerial = ViewHolder.get(convertView, R.id.tv_couponsSerial);
        TextView startDate = ViewHolder.get(convertView, R.id.tv_startDate);
        TextView validdate = ViewHolder.get(convertView, R.id.tv_validdate);
        TextView comboDesc = ViewHolder.get(convertView, R.id.tv_comboDesc);

        // With a null or empty list, the row is returned with nothing set.
        if (jData == null || jData.size() <= 0) {

        } else {
            JDataEntity jDataEntity = jData.get(position);
            // The image is only set when TextUtil.isNull does not flag the url; otherwise the
            // image view is left as it was.
            if (!TextUtil.isNull(jDataEntity.getComboImgUrl())) {
                Lg.d("getComboImgUrl++",""+jDataEntity.getComboImgUrl());
                couponimage.setImageURI(Uri.parse(jDataEntity.getComboImgUrl()));
            }
            comboDesc.setText(jDataEntity.getComboDesc());
            comboName.setText(jDataEntity.getComboName());
            totalAmount.setText(jDataEntity.getTotalAmount());
            startDate.setText(jDataEntity.getStartDate());
            validdate.setText(jDataEntity.getValidityDate());
        }

        return convertView;
    }


}

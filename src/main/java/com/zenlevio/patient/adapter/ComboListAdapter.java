/*
 * Shows combo packages as rows, each with a name, total amount, start and validity dates, a
 * description, an optional created-date block and a check box. Two flags set from outside decide
 * visibility on each row: visible shows the check box and isPaid shows the created-date block.
 * Both start false and only take effect on the next getView, because their setters do not call
 * notifyDataSetChanged. Clicking a row's check box sends that combo's name and id back to the
 * hosting activity with result code 2 and finishes it, but only when act is
 * "ServiceReservationAct".
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.ComboProductAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;

/**
 * 显示选择套餐数据
 * ClassName: ComboListAdapter
 */
public class ComboListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<JDataEntity> jData;
    private Activity context;

    /**
     * Name of the screen that opened this list; it selects what a check box click does.
     */
    private final String act;
    private boolean visible;
    private boolean isPaid;  //确认订单
    private ComboProductAct comboProductAct;
    private int itemPosition;
    private String typePosition;

    /**
     * The list is kept by reference, not copied.
     */
    public ComboListAdapter(Activity activity, List<JDataEntity> jData, String act) {

        inflater = LayoutInflater.from(activity);

        this.jData = jData;
        context = activity;
        this.act = act;
        visible = false;
        isPaid = false;

    }

    /**
     * Empties the list object held so far, keeps the new one and asks the list view to redraw.
     */
    public void setData(List<JDataEntity> jData) {
        this.jData.clear();
        this.jData = jData;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows pick it up the next time they are bound.
     */
    public void setCheckBoxVisible(boolean visible) {
        this.visible = visible;
        Lg.d("ComboListAdapter_setCheckBoxVisible", "当前checkBox是" + visible);
    }

    /**
     * Controls whether the created-date block appears on each bound row; it has no effect until
     * rows are bound again.
     */
    public void setOrderState(boolean isPaid) {
        this.isPaid = isPaid;
        Lg.d("ComboListAdapter_setCheckBoxVisible", "当前isPaid是" + isPaid);
    }

    public void setTypePosition(String typePosition) {
        this.typePosition = typePosition;
        Lg.d("ComboListAdapter_setTypePosition", "当前typePosition是" + typePosition);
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are used as they come; only a null convertView is inflated from
        // act_my_combolistitem.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_my_combolistitem, null);
        }

        TextView createDate = ViewHolder.get(convertView, R.id.tv_createDate);
        SimpleDraweeView couponimage = ViewHolder.get(convertView, R.id.iv_couponimage);

        TextView comboName = ViewHolder.get(convertView, R.id.tv_comboName);
        TextView totalAmount = ViewHolder.get(convertView, R.id.tv_totalAmount);
        TextView startDate = ViewHolder.get(convertView, R.id.tv_startDate);
        TextView validdate = ViewHolder.get(convertView, R.id.tv_validdate);
        TextView comboDesc = ViewHolder.get(convertView, R.id.tv_comboDesc);
        RelativeLayout layout = ViewHolder.get(convertView, R.id.rl_count);
        RelativeLayout rl_createDate = ViewHolder.get(convertView, R.id.rl_createDate);
        CheckBox isuse = ViewHolder.get(convertView, R.id.cb_isuse);
        // Check box visibility is set on every bind in both branches, so a recycled row follows
        // the current flag rather than the state from its earlier position.
        if (visible) {


            Lg.d("ComboListAdapter_visible=true", "当前checkBox是" + visible);
            isuse.setVisibility(View.VISIBLE);

        } else {
            Lg.d("ComboListAdapter_visible=false", "当前checkBox是" + visible);
            isuse.setVisibility(View.GONE);
        }
        if (isPaid) {
            rl_createDate.setVisibility(View.VISIBLE);
        } else {
            rl_createDate.setVisibility(View.GONE);
        }
        comboDesc.setText(jData.get(position).getComboDesc());

        // A new listener is attached on each bind. The captured final position is the row's
        // current one, and the entry is read from the list when the click happens.
        isuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDataEntity jDataEntity = jData.get(position);
                String comboName = jDataEntity.getComboName();
                String id = jDataEntity.getId();
                Intent intent = new Intent();
                intent.putExtra("comboName", comboName);
                intent.putExtra("comboId", id);
                // Only "ServiceReservationAct" has a case; for any other act value the intent is
                // built and then not used.
                switch (act) {

                    case "ServiceReservationAct":
                        // Result code 2 carries the comboName and comboId extras back to the
                        // screen waiting for this activity's result.
                        context.setResult(2, intent);
                        context.finish();
                        break;

                }
            }
        });
        createDate.setText(jData.get(position).getCreateDate());
        comboName.setText(jData.get(position).getComboName());
        totalAmount.setText(jData.get(position).getTotalAmount());
        startDate.setText(jData.get(position).getStartDate());
        validdate.setText(jData.get(position).getValidityDate());

        return convertView;
    }

    private class ComboCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    }
}

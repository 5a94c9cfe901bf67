/*
 * Shows the patient's reservation orders as list rows, one for each JDataEntity. Each row gets an
 * order code, a creation date, a reservation date, a status label and a reservation type label.
 * The status code and the type number are turned into Chinese labels as the row is bound.
 * ReservationOrderListAct creates the adapter with the first list and passes later lists to
 * setData, which redraws.
 */
package com.zenlevio.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.order.ReservationOrderListAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;

import java.util.List;

public class ReservationOrderAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<JDataEntity> listInfo;
    public String[] orderStatusList = {"待处理", "处理中", "已处理"};

    /**
     * Labels are indexed by reservation type plus one. Type 0 gives index 1, 普通挂号, and type 8
     * gives index 9, 旅游次数.
     */
    public String[] serviceType = new String[]{"请选择类型", "普通挂号", "专家挂号", "住院预约次数", "体检次数", "检查次数", "健康讲座", "接送", "食宿天数", "旅游次数"};


    private boolean isPaid;

    public ReservationOrderAdapter(ReservationOrderListAct context, List<JDataEntity> jData) {

        this.inflater = LayoutInflater.from(context);
        this.listInfo = jData;
        isPaid = false;
    }

    public void setOrderState(boolean isOrderPaid) {
        this.isPaid = isOrderPaid;
        Lg.d("ReservationOrderAdapter_setOrderState", "当前isPaid是" + isOrderPaid);
    }

    /**
     * 刷新数据
     */
    public void setData(List<JDataEntity> jData) {
        // Empties the list object the adapter held until now before taking the new one. Any caller
        // still holding that old list sees it empty.
        listInfo.clear();
        listInfo = jData;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_main_mainson_reservationorderitem, null);
        }
        JDataEntity jDataEntity = listInfo.get(position);
        TextView ordercode = ViewHolder.get(convertView, R.id.tv_ordercode);  //订单编号
        TextView reservationtype = ViewHolder.get(convertView, R.id.tv_reservationtype);  //预约类型
        TextView createDate = ViewHolder.get(convertView, R.id.tv_createDate);  //创建时间
        TextView reservationDate = ViewHolder.get(convertView, R.id.tv_reservationDate);  //预约日期
        TextView orderStatus = ViewHolder.get(convertView, R.id.tv_orderStatus);  //订单状态
        RelativeLayout rl_createDate = ViewHolder.get(convertView, R.id.rl_createDate);  //创建时间
        // Set visible on every bind, so a recycled row always shows the creation date.
        rl_createDate.setVisibility(View.VISIBLE);
        // Status codes "1", "3", "4" and "5" get labels. Any other code, such as "2", sets no
        // text, so the row keeps the label it had when it was recycled.
        if (jDataEntity.getOrderStatus().equals("1")) {
            orderStatus.setText("待处理");
        } else if (jDataEntity.getOrderStatus().equals("3")) {
            orderStatus.setText("已回复");
        } else if (jDataEntity.getOrderStatus().equals("4")) {
            orderStatus.setText("已取消");
        } else if (jDataEntity.getOrderStatus().equals("5")){
            orderStatus.setText("已完成");
        }

        ordercode.setText(listInfo.get(position).getOrderCode());  //订单编号
        createDate.setText(listInfo.get(position).getCreateDate());  //创建时间
        reservationDate.setText(listInfo.get(position).getReservationDate());  //预约日期
        // The type string is parsed and shifted by one into serviceType. For example, "3" becomes
        // index 4, 体检次数. A string that is not a number makes parseInt throw.
        String reservationType = listInfo.get(position).getReservationType();  //预约套餐类型
        Lg.d("reservationType 111111111 ", "" + reservationType);
        // An empty or missing type shows no type; otherwise it is a number from -1 to 8.
        reservationtype.setText(TextUtil.isNull(reservationType) ? "" : serviceType[Integer.parseInt(reservationType) + 1]);  //预约类型

        return convertView;
    }

}

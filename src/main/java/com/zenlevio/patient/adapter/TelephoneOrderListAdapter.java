/*
 * Binds phone-consultation orders to item_telephoneorderlist rows: five text fields copied as they
 * are, plus a status label chosen from isPaid and the order status string. The owning list calls
 * setOrderState on tab changes and setData with new results. setData refreshes the list but
 * setOrderState does not, so a notifyDataSetChanged must follow it.
 */
package com.zenlevio.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;

/**
 * 会诊专家(电话)订单列表的行. isPaid 决定哪些订单状态显示标签.
 */
public class TelephoneOrderListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<JDataEntity> jData;
	/**
	 * Starts false, which selects the unpaid-list mapping.
	 */
	private boolean isPaid;

	public TelephoneOrderListAdapter(TelephoneOrderListAct telephoneOrderListAct, List<JDataEntity> jData) {
		this.inflater = LayoutInflater.from(telephoneOrderListAct);
		this.jData = jData;
		isPaid = false;
	}

	/** 已支付列表: "1"待处理 "3"待评价 "5"已完成; 未支付列表: "4"订单已取消 */
	public void setOrderState(boolean state) {
		isPaid = state;
		Lg.d("TelephoneOrderListAdapter_setOrderState", "当前isPaid是" + isPaid);
	}

	public void setData(List<JDataEntity> jData) {
		this.jData = jData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list passed in must not be null.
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
			convertView = inflater.inflate(R.layout.item_telephoneorderlist, null);
		}
		TextView ordercode = ViewHolder.get(convertView, R.id.tv_ordercode);
		TextView orderAmount = ViewHolder.get(convertView, R.id.tv_orderAmount);
		TextView patientName = ViewHolder.get(convertView, R.id.tv_patientName);
		TextView consultingTitle = ViewHolder.get(convertView, R.id.tv_consultingTitle);
		TextView callBackTime = ViewHolder.get(convertView, R.id.tv_reservationCallBackTime);
		TextView orderStatus = ViewHolder.get(convertView, R.id.tv_orderStatus);

		JDataEntity item = jData.get(position);
		ordercode.setText(item.getOrderCode());
		orderAmount.setText(item.getOrderAmount());
		patientName.setText(item.getPatientName());
		consultingTitle.setText(item.getConsultingTitle());
		callBackTime.setText(item.getReservationCallBackTime());

		String label = null;
		String status = item.getOrderStatus();
		// Status "4" gets its label only in the unpaid list, and "1", "3" and "5" only in the paid
		// list. For example, "1" in the unpaid list shows no label.
		if (isPaid) {
			if ("1".equals(status)) {
				label = "待处理";
			} else if ("3".equals(status)) {
				label = "待评价";
			} else if ("5".equals(status)) {
				label = "已完成";
			}
		} else if ("4".equals(status)) {
			label = "订单已取消";
		}
		// Visibility is set in both branches because a recycled row may still show an earlier
		// label.
		if (label != null) {
			orderStatus.setVisibility(View.VISIBLE);
			orderStatus.setText(label);
		} else {
			orderStatus.setVisibility(View.GONE);
		}
		return convertView;
	}
}

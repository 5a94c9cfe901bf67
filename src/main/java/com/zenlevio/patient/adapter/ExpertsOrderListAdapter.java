/*
 * Lists expert online-consultation orders, showing the amount paid, the consulting time, the
 * patient, the title, the order code and a status label. setOrderState chooses which status codes
 * get a label, and codes outside the chosen set hide it. Every row uses the paid-order item layout
 * whichever state is set. setData switches to another list and redraws.
 */
package com.zenlevio.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.order.ExpertsOnlineOrderListAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;

public class ExpertsOrderListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<JDataEntity> jData;
	/**
	 * Chooses the status mapping and starts false; setOrderState does not redraw, so rows pick up
	 * a change on their next getView.
	 */
	private boolean isPaid;
	public String[] orderStatusList = {"待回复","已回复","已取消"};

	public ExpertsOrderListAdapter(ExpertsOnlineOrderListAct expertsOnlineOrderListAct,
                                   List<JDataEntity> jData) {
		
		this.inflater=LayoutInflater.from(expertsOnlineOrderListAct);
		this.jData = jData;
		isPaid = false;
	}

	public void setOrderState(boolean state) {
		isPaid = state;
		Lg.d("ExpertsOrderListAdapter_setOrderState", "当前isPaid是" + isPaid);
	}

	/**
	 * Clears the held list, then holds the new one by reference and redraws.
	 */
	public void setData(List<JDataEntity> jData) {
		this.jData.clear();
		this.jData=jData;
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
			convertView=inflater.inflate(R.layout.act_main_orderson_expertsorderitem_paid, null);
		}
		TextView ordercode=ViewHolder.get(convertView, R.id.tv_ordercode);
		TextView payMoney=ViewHolder.get(convertView, R.id.tv_payMoney);
		TextView consultingTime=ViewHolder.get(convertView, R.id.tv_consultingTime);
		TextView orderStatus=ViewHolder.get(convertView, R.id.tv_orderStatus);
		TextView patientName=ViewHolder.get(convertView, R.id.tv_patientName);
		TextView consultingTitle=ViewHolder.get(convertView, R.id.tv_consultingTitle);
		RelativeLayout layout = ViewHolder.get(convertView, R.id.rl_orderStatus);
		
		payMoney.setText(jData.get(position).getPayMoney());
		// contains is called on the consulting time, so it must not be null. The 10:00:00 clock
		// part is replaced by a morning label and 15:00:00 by an afternoon label, so "X 10:00:00"
		// shows as X followed by the morning label.
		if (jData.get(position).getConsultingTime().contains("10:00:00")) {
			consultingTime.setText(jData.get(position).getConsultingTime().replace("10:00:00", "上午"));
		} else if(jData.get(position).getConsultingTime().contains("15:00:00")) {
			consultingTime.setText(jData.get(position).getConsultingTime().replace("15:00:00", "下午"));
		}
		patientName.setText(jData.get(position).getPatientName());
		consultingTitle.setText(jData.get(position).getConsultingTitle());
		ordercode.setText(jData.get(position).getOrderCode());

		// Compared with equals below, so the order status must not be null.
		String status = jData.get(position).getOrderStatus();
		
		
		
		// Paid: code 1 shows awaiting reply, 3 replied and 5 completed. Unpaid: only code 4 shows
		// the cancelled label. Any other code hides the label view.
		if (isPaid) {
			
			if(status.equals("1")){
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("待回复");
			}else  if(status.equals("3")){
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("已回复");
			}else  if(status.equals("5")){
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("已完成");
			}else {
				orderStatus.setVisibility(View.GONE);
			}
		}else {
			if(status.equals("4")){
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("订单已取消");
			}else {
				orderStatus.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}

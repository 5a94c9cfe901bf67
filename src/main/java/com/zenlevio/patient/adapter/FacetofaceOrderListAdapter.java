/*
 * Binds face-to-face consultation order rows into a list item layout, picking each row's status
 * label by whether the adapter is showing paid or unpaid orders. The hosting activity passes its
 * list in at construction and later swaps it through setData. setOrderState flips the paid flag
 * that getView reads when it picks a label. The flag change triggers no refresh here, so it takes
 * effect on the next redraw, for example the notifyDataSetChanged inside setData.
 */
package com.zenlevio.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.order.FacetofaceOrderListAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;

/**
 * 面诊订单列表适配器
 * 
 */
public class FacetofaceOrderListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Held by reference, so the caller's list and this adapter see the same rows until setData
	 * replaces it.
	 */
	private List<JDataEntity> jData;
	private boolean isPaid;

	public FacetofaceOrderListAdapter(FacetofaceOrderListAct pFacetofaceOrderListAct,
			List<JDataEntity> pjData) {
		inflater = LayoutInflater.from(pFacetofaceOrderListAct);
		jData = pjData;
		isPaid = false;
	}

	public void setData(List<JDataEntity> data) {
		// The old list is emptied in place before the new reference is adopted, so the list the
		// caller passed earlier ends up empty.
		jData.clear();
		this.jData = data;
		notifyDataSetChanged();
	}
	/**
	 * 
	 * 设置订单状态
	 * 
	 * @param isOrderPaid
	 *            true已支付，false未支付
	 */
	public void setOrderState(boolean isOrderPaid) {
		isPaid = isOrderPaid;
		Lg.d("FacetofaceOrderListAdapter_setOrderState","当前isPaid是"+isOrderPaid);
	}

	public String[] orderStatusList = { "待处理", "处理中", "已处理" };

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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.act_main_orderson_facetofaceorderitem,
					null);
		}
		TextView ordercode = ViewHolder.get(convertView, R.id.tv_ordercode);// 订单编号
		TextView payMoney = ViewHolder.get(convertView, R.id.tv_payMoney);// 实付金额
		TextView consultingTime = ViewHolder.get(convertView,
				R.id.tv_consultingTime);// 会诊时间
		TextView patientName = ViewHolder.get(convertView, R.id.tv_patientName);// 患者姓名
		TextView consultingTitle = ViewHolder.get(convertView,
				R.id.tv_consultingTitle);// 会诊主体标题
	
		TextView orderStatus = ViewHolder.get(convertView, R.id.tv_orderStatus);// 订单状态
		// The status code is compared with equals, so each row needs a non-null order status.
		String status=jData.get(position).getOrderStatus();
		if (isPaid) {// 已付款页面状态
			if (status.equals("1")) {
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("待处理");
			}else if (status.equals("3")) {
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("待评价");
			}else if (status.equals("5")) {
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("已完成");
			}else {
				orderStatus.setVisibility(View.GONE);
			}
		} else {// 未付款页面状态
			// The unpaid view shows a label only for code 4, and every other code hides it.
			if (status.equals("4")) {
				orderStatus.setVisibility(View.VISIBLE);
				orderStatus.setText("订单已取消");
			} else {
				orderStatus.setVisibility(View.GONE);
			}
		}

		payMoney.setText(jData.get(position).getRealPayMoney());
		// Only the two slot times are rewritten: a value containing 10:00:00 shows that part as
		// 上午, and one containing 15:00:00 shows it as 下午. Any other time leaves the text view
		// unwritten.
		if (jData.get(position).getConsultingTime().contains("10:00:00")) {
			consultingTime.setText(jData.get(position).getConsultingTime().replace("10:00:00", "上午"));
		} else if (jData.get(position).getConsultingTime().contains("15:00:00")){
			consultingTime.setText(jData.get(position).getConsultingTime().replace("15:00:00", "下午"));
		}
		ordercode.setText(jData.get(position).getOrderCode());
		patientName.setText(jData.get(position).getPatientName());
		consultingTitle.setText(jData.get(position).getConsultingTitle());
		return convertView;
	}
}

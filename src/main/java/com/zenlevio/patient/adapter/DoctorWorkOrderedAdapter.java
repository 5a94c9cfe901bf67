/*
 * Binds one cell per schedule entry of a doctor's calendar, showing the day number and the morning
 * and afternoon slot counts, and opens a booking screen when a slot with a count is tapped. The
 * date given to the constructor stands for today, and entries before it are greyed and disabled.
 * consultType, set through setConsultType, decides which pair of counts is shown and which booking
 * screen and extras a tap sends. Type 0 uses the consultation counts and ExpertsOnlineOrderAct,
 * and type 1 uses the face-to-face counts and FacetofaceOrderAct. Any other value binds no entry
 * data, and taps do nothing.
 */
package com.zenlevio.patient.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.ExpertsOnlineOrderAct;
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

public class DoctorWorkOrderedAdapter extends BaseAdapter{

	private final LayoutInflater inflater;
	private final List<JDataEntity> jData;

	/**
	 * Point at the children of the cell bound last, because each getView call overwrites them; the
	 * click listeners set at the end of getView attach to these same children.
	 */
	private TextView forenoon;
	private TextView afternoon;
	private LinearLayout ll_date;


	/**
	 * Scratch values shared by all getView calls, set from the date strings of the entry being
	 * bound.
	 */
	private String yearStr;
	private String monthStr;
	private String dayStr;
	private int yearInt;
	private int monthInt;
	private int dayInt;

	/**
	 * Passed on unchanged as intent extras; couponsFees is sent only for type 0 and faceToFees
	 * only for type 1.
	 */
	private final DoctorDetailsAct context;
	private final String id;
	private final String couponsFees;
	private final String faceToFees;
	private final String doctorName;

	/**
	 * Read while binding and again inside the click listeners, so a tap uses the value current at
	 * tap time, not the one the cell was drawn with.
	 */
	private int consultType;

	/**
	 * Compared directly with the entry's parsed year, month and day, so they must use the same
	 * numbering as the entries' date strings.
	 */
	private final int year;
	private final int month;

	private final int day;

	public DoctorWorkOrderedAdapter(DoctorDetailsAct doctorDetailsAct,
									List<JDataEntity> jData,
			                        String couponsFees, 
			                        String faceToFees,
			                        String id,
			                        String doctorName,
			                        int year,
			                        int month,
			                        int day) {
		
		this.inflater=LayoutInflater.from(doctorDetailsAct);
		this.context=doctorDetailsAct;
		this.jData = jData;
		this.couponsFees=couponsFees;
		this.faceToFees=faceToFees;
		this.id = id;
		this.doctorName =doctorName;
		
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Does not redraw: cells pick up the new type on their next getView, while taps use it at
	 * once.
	 */
	public void setConsultType(int consultType) {
		this.consultType = consultType;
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
		if (convertView==null){
			// With a null parent, the layout params of the XML root are ignored; a recycled
			// convertView is reused as it is.
			convertView=inflater.inflate(R.layout.act_main_mainson_doctorworkordereditem, null);
		}
		
		forenoon =ViewHolder.get(convertView,R.id.tv_forenoon);
        afternoon=ViewHolder.get(convertView,R.id.tv_afternoon);
        ll_date =ViewHolder.get(convertView, R.id.ll_date);
        TextView tv_day =ViewHolder.get(convertView, R.id.tv_day);
		// A reused cell may come greyed from a past day, or with another day's number: each starts
		// as the layout has it.
		ll_date.setBackgroundResource(R.color.white);
		ll_date.setEnabled(true);
		forenoon.setEnabled(true);
		afternoon.setEnabled(true);
		tv_day.setText("");
        
		if (consultType==0){
			
			// A null entry is greyed and disabled, and no day number is shown.
			JDataEntity jDataEntity = jData.get(position);
			
			if (jDataEntity!=null){
				
				yearStr = jDataEntity.getYear();
				monthStr = jDataEntity.getMonth();
				dayStr = jDataEntity.getDay();

				Lg.d("getView", "年 "+ year +" 月 "+ month +" 天 "+ day);
				Lg.d("getView", "getYear "+ yearStr + " getMonth " + monthStr + " getDay " + dayStr);

				// Integer.parseInt throws NumberFormatException on non-numeric text, so parts that
				// TextUtil.isNull flags are skipped rather than parsed.
				if (!TextUtil.isNull(yearStr)){
					yearInt = Integer.parseInt(yearStr);
				}
				if (!TextUtil.isNull(monthStr)){
					monthInt = Integer.parseInt(monthStr);
				}
				if (!TextUtil.isNull(dayStr)){
					dayInt = Integer.parseInt(dayStr);
					tv_day.setText(dayStr);
				}

				// Dates before today are greyed out and not selectable
				if (yearInt < year){
					// A disabled view does not deliver clicks, so setEnabled(false) is what blocks
					// booking; the setOnClickListener calls below make the slots clickable again
					// but leave them disabled.
					ll_date.setBackgroundResource(R.color.wenbengray);
					ll_date.setClickable(false);
					ll_date.setEnabled(false);

					forenoon.setClickable(false);
					forenoon.setEnabled(false);
					afternoon.setClickable(false);
					afternoon.setEnabled(false);

				}else if (yearInt == year){
					if (monthInt < month){

						ll_date.setBackgroundResource(R.color.wenbengray);
						ll_date.setClickable(false);
						ll_date.setEnabled(false);

						forenoon.setClickable(false);
						forenoon.setEnabled(false);
						afternoon.setClickable(false);
						afternoon.setEnabled(false);
					}else if(monthInt == month && dayInt < day){
						ll_date.setBackgroundResource(R.color.wenbengray);
						ll_date.setClickable(false);
						ll_date.setEnabled(false);

						forenoon.setClickable(false);
						forenoon.setEnabled(false);
						afternoon.setClickable(false);
						afternoon.setEnabled(false);
					}
				}

				// A count of "0" or a blank count shows empty text; any other count string is
				// shown as it is, e.g. "3" shows 3.
				if (TextUtil.isNull(jDataEntity.getConsultationForenoon()) || jDataEntity.getConsultationForenoon().equals("0")){
					forenoon.setText("");
				} else {
					forenoon.setText(jDataEntity.getConsultationForenoon());
				}

				if (TextUtil.isNull(jDataEntity.getConsultationAfternoon()) || jDataEntity.getConsultationAfternoon().equals("0")){
					afternoon.setText("");
				} else {
					afternoon.setText(jDataEntity.getConsultationAfternoon());
				}

			} else {
				ll_date.setBackgroundResource(R.color.wenbengray);
				ll_date.setClickable(false);
				ll_date.setEnabled(false);

				forenoon.setClickable(false);
				forenoon.setEnabled(false);
				afternoon.setClickable(false);
				afternoon.setEnabled(false);
			}
		} else if (consultType==1){

			// Same date handling as type 0; only the counts shown below differ.
			JDataEntity jDataEntity = jData.get(position);

			if (jDataEntity!=null){

				yearStr = jDataEntity.getYear();
				monthStr = jDataEntity.getMonth();
				dayStr = jDataEntity.getDay();

				if (!TextUtil.isNull(yearStr)){
					yearInt = Integer.parseInt(yearStr);
				}
				if (!TextUtil.isNull(monthStr)){
					monthInt = Integer.parseInt(monthStr);
				}
				if (!TextUtil.isNull(dayStr)){
					dayInt = Integer.parseInt(dayStr);
					tv_day.setText(dayStr);
				}

				if (yearInt < year){
					ll_date.setBackgroundResource(R.color.wenbengray);
					ll_date.setClickable(false);
					ll_date.setEnabled(false);

					forenoon.setClickable(false);
					forenoon.setEnabled(false);
					afternoon.setClickable(false);
					afternoon.setEnabled(false);

				}else if (yearInt == year){
					if (monthInt < month){

						ll_date.setBackgroundResource(R.color.wenbengray);
						ll_date.setClickable(false);
						ll_date.setEnabled(false);

						forenoon.setClickable(false);
						forenoon.setEnabled(false);
						afternoon.setClickable(false);
						afternoon.setEnabled(false);
					}else if(monthInt == month && dayInt < day){
						ll_date.setBackgroundResource(R.color.wenbengray);
						ll_date.setClickable(false);
						ll_date.setEnabled(false);

						forenoon.setClickable(false);
						forenoon.setEnabled(false);
						afternoon.setClickable(false);
						afternoon.setEnabled(false);
					}
				}

				// Sets the day text even when dayStr is null, which a TextView shows as empty.
				tv_day.setText(dayStr);
				// Same "0"-or-blank rule as the consultation counts, applied to the face-to-face
				// counts.
				if (TextUtil.isNull(jDataEntity.getFaceToFaceForenoon()) || jDataEntity.getFaceToFaceForenoon().equals("0")){
					forenoon.setText("");
				} else {
					forenoon.setText(jDataEntity.getFaceToFaceForenoon());
				}

				if (TextUtil.isNull(jDataEntity.getFaceToFaceAfternoon()) || jDataEntity.getFaceToFaceAfternoon().equals("0")){
					afternoon.setText("");
				} else {
					afternoon.setText(jDataEntity.getFaceToFaceAfternoon());
				}

			} else {
				ll_date.setBackgroundResource(R.color.wenbengray);
				ll_date.setClickable(false);
				ll_date.setEnabled(false);

				forenoon.setClickable(false);
				forenoon.setEnabled(false);
				afternoon.setClickable(false);
				afternoon.setEnabled(false);
			}
		}

		forenoon.setOnClickListener(new View.OnClickListener() {
			private JDataEntity jDataEntity;

			@Override
			public void onClick(View v) {

				Lg.d("OnClickListener+++", ""+position);
				// The entry is read at tap time by the captured position, so the tap sees whatever
				// jData holds at that position then.
				jDataEntity= jData.get(position);
				if (consultType==0){

					// A null count does nothing; a "0" or blank count shows a toast instead of
					// opening the booking screen.
					if (jDataEntity != null && jDataEntity.getConsultationForenoon() != null) {

						if (jDataEntity.getConsultationForenoon().equals("0") ||
								TextUtil.isNull(jDataEntity.getConsultationForenoon())) {
							ToastUtils.showToast(context, "预约量不足");
						} else {
							Intent intent = new Intent(context,
									ExpertsOnlineOrderAct.class);

							// putExtra accepts the entry object, so JDataEntity is Serializable or
							// Parcelable. "time" tells the booking screen which slot was tapped,
							// and "subscribecount" carries that slot's count string.
							intent.putExtra("onlineJdata", jDataEntity);
							intent.putExtra("couponsFees", couponsFees);
							intent.putExtra("doctorName", doctorName);
							intent.putExtra("time", "forenoon");
							intent.putExtra("id", id);

							intent.putExtra("subscribecount", jDataEntity.getConsultationForenoon());
							Lg.d("consultType == 0_Forenoon_itemPosition++", "" + position);
							Lg.d("consultType == 0_Forenoon_subscribecount++", "" + jDataEntity.getConsultationForenoon());
							context.startActivity(intent);
						}
					}
				} else if (consultType==1) {

					// The face-to-face path sends the entry under "facetocaceJdata" and the fee
					// under "faceToFees", so the receiving screen must read these keys.
					if (jDataEntity != null && jDataEntity.getFaceToFaceForenoon() != null) {

						if (jDataEntity.getFaceToFaceForenoon().equals("0") ||
								TextUtil.isNull(jDataEntity.getFaceToFaceForenoon())) {
							ToastUtils.showToast(context, "预约量不足");
						} else {
							Intent intent = new Intent(context,
									FacetofaceOrderAct.class);

							intent.putExtra("facetocaceJdata", jDataEntity);
							intent.putExtra("faceToFees", faceToFees);
							intent.putExtra("doctorName", doctorName);
							intent.putExtra("id", id);
							intent.putExtra("time", "forenoon");
							intent.putExtra("subscribecount", jDataEntity.getFaceToFaceForenoon());
							Lg.d("consultType == 1_Forenoon_itemPosition++", "" + position);
							Lg.d("consultType == 1_Forenoon_subscribecount++", "" + jDataEntity.getFaceToFaceForenoon());
							context.startActivity(intent);
						}
					}
				}
			}
		});

        // Mirrors the morning listener, using the afternoon counts and sending "afternoon" as the
        // time extra.
        afternoon.setOnClickListener(new View.OnClickListener() {
        	private JDataEntity jDataEntity;

			@Override
			public void onClick(View v) {

				Lg.d("OnClickListener+++", ""+position);
				jDataEntity= jData.get(position);
				if (consultType==0){

					if (jDataEntity != null && jDataEntity.getConsultationAfternoon() != null) {

						if (jDataEntity.getConsultationAfternoon().equals("0") ||
								TextUtil.isNull(jDataEntity.getConsultationAfternoon())) {
							ToastUtils.showToast(context, "预约量不足");
						} else{

							Intent intent = new Intent(context,
									ExpertsOnlineOrderAct.class);

							intent.putExtra("onlineJdata", jDataEntity);
							intent.putExtra("couponsFees", couponsFees);
							intent.putExtra("doctorName", doctorName);
							intent.putExtra("id", id);
							intent.putExtra("time", "afternoon");
							intent.putExtra("subscribecount", jDataEntity.getConsultationAfternoon());

							Lg.d("consultType == 0_Afternoon_itemPosition++", "" + position);
							Lg.d("consultType == 0_Afternoon_subscribecount++", "" + jDataEntity.getConsultationAfternoon());
							context.startActivity(intent);
						}
					}
				} else if(consultType==1){

					if (jDataEntity != null && jDataEntity.getFaceToFaceAfternoon() != null) {

						if (jDataEntity.getFaceToFaceAfternoon().equals("0") ||
								TextUtil.isNull(jDataEntity.getFaceToFaceAfternoon())) {
							ToastUtils.showToast(context, "预约量不足");
						} else{

							Intent intent = new Intent(context,
									FacetofaceOrderAct.class);

							intent.putExtra("facetocaceJdata", jDataEntity);
							intent.putExtra("faceToFees", faceToFees);
							intent.putExtra("doctorName", doctorName);
							intent.putExtra("id", id);
							intent.putExtra("time", "afternoon");
							intent.putExtra("subscribecount", jDataEntity.getFaceToFaceAfternoon());
							Lg.d("consultType == 1_Afternoon_itemPosition++", "" + position);
							Lg.d("consultType == 1_Afternoon_subscribecount++", "" + jDataEntity.getFaceToFaceAfternoon());
							context.startActivity(intent);
						}
					}
				}
			}
		});
       
		return convertView;
	}
}

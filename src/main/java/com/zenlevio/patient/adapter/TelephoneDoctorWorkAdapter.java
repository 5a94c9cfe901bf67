/*
 * Draws a calendar of a doctor's telephone-consultation duty, one cell for each day entity, with a
 * forenoon slot and an afternoon slot. The constructor takes a reference year, month and day from
 * TelephoneDoctorDetailsAct. Each getView parses the cell's date, compares it with that reference,
 * and greys and disables days before it. A slot whose value is "1" shows 坐诊, and tapping it opens
 * TelephoneDoctorOrderAct with the doctor's record. Tapping an enabled slot with any other value
 * shows a toast instead.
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
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorOrderAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

/**
 * 电话咨询
 * 上班情况
 */
public class TelephoneDoctorWorkAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<JDataEntity> jData;
    private final TelephoneDoctorDetailsAct context;
    /**
     * Doctor record sent as the TelephoneJdata extra from either slot. It is the same for every
     * cell.
     */
    private JDataEntity telephonecounselingJdata;
    /**
     * Hold the slot views of the cell bound most recently. The click listeners use the position
     * they captured, not these fields.
     */
    private TextView forenoon;
    private TextView afternoon;

    private int consultType;
    /**
     * Reference date for the past-day test. The cell's parsed values are compared with these as
     * plain numbers, so both must use the same month and day numbering.
     */
    private final int year;
    private final int month;
    private final int day;
    /**
     * Parsed cell values are kept in fields between binds. An empty string skips parsing, so the
     * value from the previously bound cell stays in use for the comparison.
     */
    private int yearInt;
    private int monthInt;
    private int dayInt;
    private String yearStr;
    private String monthStr;
    private String dayStr;

    public TelephoneDoctorWorkAdapter(TelephoneDoctorDetailsAct context,
                                      List<JDataEntity> jDatas,
                                      JDataEntity telephonecounselingJdata,
                                      int year, int month, int day) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.jData = jDatas;
        this.telephonecounselingJdata = telephonecounselingJdata;
        this.year = year;
        this.month = month;
        this.day = day;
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

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_main_mainson_doctorworkordered_item, null);
        }
        forenoon = ViewHolder.get(convertView, R.id.tv_forenoon);
        afternoon = ViewHolder.get(convertView, R.id.tv_afternoon);
        TextView tv_day = ViewHolder.get(convertView, R.id.tv_day);
        LinearLayout ll_date = ViewHolder.get(convertView, R.id.ll_date);
        // A reused cell may come greyed from a past day, or with another day's 坐诊: each starts as
        // the layout has it.
        ll_date.setBackgroundResource(R.color.white);
        ll_date.setEnabled(true);
        forenoon.setEnabled(true);
        afternoon.setEnabled(true);
        forenoon.setText("");
        afternoon.setText("");
        JDataEntity jDataEntity = jData.get(position);
        if (jDataEntity != null) {
            yearStr = jDataEntity.getYear();
            monthStr = jDataEntity.getMonth();
            dayStr = jDataEntity.getDay();
            if (!TextUtil.isNull(yearStr)) {
                // A year, month or day string that is not numeric makes parseInt throw
                // NumberFormatException out of getView.
                yearInt = Integer.parseInt(yearStr);
            }
            if (!TextUtil.isNull(monthStr)) {
                monthInt = Integer.parseInt(monthStr);
            }

            if (!TextUtil.isNull(dayStr)) {
                dayInt = Integer.parseInt(dayStr);
                tv_day.setText(dayStr);
            }
            // The date is checked from year down to day. With reference month m and day d, a cell
            // in the same year and month with day d−1 is greyed, while day d and later stay open.
            // A later month or a later year stays open whatever its day.
            if (yearInt < year) {//之前年份
                // Clearing both clickable and enabled makes the past cell and its two slots ignore
                // taps, so their listeners do not fire.
                ll_date.setBackgroundResource(R.color.wenbengray);
                ll_date.setClickable(false);
                ll_date.setEnabled(false);
                forenoon.setClickable(false);
                forenoon.setEnabled(false);
                afternoon.setClickable(false);
                afternoon.setEnabled(false);
            } else if (yearInt == year) {//同年
                if (monthInt < month) { //之前月份
                    ll_date.setBackgroundResource(R.color.wenbengray);
                    ll_date.setClickable(false);
                    ll_date.setEnabled(false);
                    forenoon.setClickable(false);
                    forenoon.setEnabled(false);
                    afternoon.setClickable(false);
                    afternoon.setEnabled(false);
                } else {
                    if (monthInt == month) { //同月
                        if (dayInt < day) { //同月之前天数

                            ll_date.setBackgroundResource(R.color.wenbengray);
                            ll_date.setClickable(false);
                            ll_date.setEnabled(false);
                            forenoon.setClickable(false);
                            forenoon.setEnabled(false);
                            afternoon.setClickable(false);
                            afternoon.setEnabled(false);
                        }
                    }
                }
            }
            // Set again from the entity, so a null or empty day string shows no number.
            tv_day.setText(jDataEntity.getDay());
            // "1" means the doctor is on duty that half day and shows 坐诊. Any other non-empty
            // value clears the text. An empty value leaves it blank, as set above.
            if (!TextUtil.isNull(jDataEntity.getForenoon())) {
                if (jDataEntity.getForenoon().equals("1")) {
                    forenoon.setText("坐诊");
                } else {
                    forenoon.setText("");
                }
            }
            if (!TextUtil.isNull(jDataEntity.getAfternoon())) {
                if (jDataEntity.getAfternoon().equals("1")) {
                    afternoon.setText("坐诊");
                } else {
                    afternoon.setText("");
                }
            }
        }
        // A new listener is set on each bind. It rereads the entity at the captured position when
        // tapped, so the slot value at tap time decides whether the order screen opens.
        forenoon.setOnClickListener(new View.OnClickListener() {
            private JDataEntity jDataEntity;

            @Override
            public void onClick(View v) {
                jDataEntity = jData.get(position);
                if (jDataEntity != null) {
                    // The comparison is written with the literal first, so a null slot value falls
                    // to the toast without throwing.
                    if ("1".equals(jDataEntity.getForenoon())) {
                        if (jDataEntity.getForenoon() != null) {
                            // The forenoon branch passes only the doctor record.
                            Intent intent = new Intent(context, TelephoneDoctorOrderAct.class);
                            intent.putExtra("TelephoneJdata", telephonecounselingJdata);
                            Lg.d("consultType == 0_Forenoon_itemPosition++", "" + position);
                            Lg.d("consultType == 0_Forenoon_subscribecount++", "" + jDataEntity.getConsultationForenoon());
                            context.startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(context, "当前不可预约");
                    }
                }
            }
        });
        afternoon.setOnClickListener(new View.OnClickListener() {
            private JDataEntity jDataEntity;

            @Override
            public void onClick(View v) {
                jDataEntity = jData.get(position);
                if (jDataEntity != null) {
                    if ("1".equals(jDataEntity.getAfternoon())) {
                        if (jDataEntity.getAfternoon() != null) {
                            Intent intent = new Intent(context, TelephoneDoctorOrderAct.class);
                            intent.putExtra("TelephoneJdata", telephonecounselingJdata);
                            // The afternoon branch also passes the afternoon consultation count as
                            // subscribecount for the order screen.
                            intent.putExtra("subscribecount", jDataEntity.getConsultationAfternoon());
                            Lg.d("consultType == 0_Afternoon_itemPosition++", "" + position);
                            Lg.d("consultType == 0_Afternoon_subscribecount++", "" + jDataEntity.getConsultationAfternoon());
                            context.startActivity(intent);
                        }

                    } else {
                        ToastUtils.showToast(context, "当前不可预约");
                    }
                }
            }
        });

        return convertView;
    }


}

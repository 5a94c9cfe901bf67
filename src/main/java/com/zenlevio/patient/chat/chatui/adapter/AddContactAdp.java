/*
 * Binds a list of JDataEntity records to rows of the act_main_telephonedoctoritem layout, one row
 * per entry. The inherited SimpleBaseAdapter supplies the context, the data list and the
 * ViewHolder. This class names the layout and inflates it. getItemView copies the doctor's name,
 * level, hospital, department, field, fee, duration and head image into the row's views.
 */
package com.zenlevio.patient.chat.chatui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.SimpleBaseAdapter;
import com.zenlevio.patient.entity.JDataEntity;

import java.util.List;

public class AddContactAdp extends SimpleBaseAdapter {

	public AddContactAdp(Context context, List<JDataEntity> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.act_main_telephonedoctoritem;
	}

	@Override
	public View getInflaterView(int resource, ViewGroup parent) {
		// The parent is not used; inflating with a null root leaves the new row unattached, so the
		// list attaches it itself.
		return View.inflate(context, resource, null);
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		// Any exception while binding is printed and swallowed, so the row is still returned with
		// whatever fields were filled before the failure.
		try {
			JDataEntity jDataEntity = data.get(position);
			SimpleDraweeView doctorimage = (SimpleDraweeView) holder.getView(R.id.iv_doctorimage);
			TextView doctorname = (TextView) holder.getView(R.id.tv_doctorname);
			TextView doctorlevel = (TextView) holder.getView(R.id.tv_doctorlevel);

			TextView hospitalName = (TextView) holder.getView(R.id.tv_hospitalName);
			TextView deparname = (TextView) holder.getView(R.id.tv_deparname);
			TextView specialty = (TextView) holder.getView(R.id.tv_specialty);
			TextView fees = (TextView) holder.getView(R.id.tv_fees);
			TextView timeLong = (TextView) holder.getView(R.id.tv_timeLong);

			doctorname.setText(jDataEntity.getDoctorName());
			doctorlevel.setText(jDataEntity.getDoctorLevel());

			hospitalName.setText(jDataEntity.getHospitalName());
			deparname.setText(jDataEntity.getDeparName());
			specialty.setText(jDataEntity.getProfessionalField());
			fees.setText(jDataEntity.getCouponsFees());
			// The duration is shown with a minutes suffix, so a timeLong of 30 renders as 30分钟.
			timeLong.setText(jDataEntity.getTimeLong() + "分钟");
			doctorimage.setImageURI(Uri.parse(jDataEntity.getHeadImgUrl()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}

/*
 * Supplies the picture grid of a family case detail screen, where each cell shows one attachment
 * image and a caption. Layout choice, inflation and binding are handed to SimpleBaseAdapter
 * through the getItemResource, getInflaterView and getItemView hooks. Taps on a picture go back to
 * the detail activity by position, and captions are read from the etInput map under the same
 * position.
 */
package com.zenlevio.patient.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsAct;
import com.zenlevio.patient.common.SimpleBaseAdapter;
import com.zenlevio.patient.entity.data.Attachments;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.ab.AbStrUtil;

import java.util.List;
import java.util.Map;

public class FamilyCaseAccessoryAdapter extends SimpleBaseAdapter {
	
	private FamilyCaseDetailsAct 	familyCaseDetailsAct;

	public FamilyCaseAccessoryAdapter(Context ctx, List<Attachments> data,
			Map<Integer, String> etInput,FamilyCaseDetailsAct pfamilyCaseDetailsAct) {
		super(ctx,data,etInput);
		this.familyCaseDetailsAct = pfamilyCaseDetailsAct;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_published_grida;
	}

	@Override
	public View getInflaterView(int resource, ViewGroup parent) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// grid.
		return View.inflate(context, resource, null);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewHolder holder) {
		
		Attachments attachment = data.get(position);
		
		SimpleDraweeView item_grida_image = holder.getView(R.id.item_grida_image);
		TextView itemcasename = holder.getView(R.id.tv_itemcasename);
		String filePath =  attachment.getImg();
		/**
		 * 个案浏览的图片点击事件
		 */
		item_grida_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				familyCaseDetailsAct.click(position);
			}
		});

		// The URI is parsed only for a non-empty path, so an attachment without an image leaves
		// the drawee as it was.
		if (!AbStrUtil.isEmpty(filePath)) {
			Lg.i("Image-111--",filePath+"*----");
			item_grida_image.setImageURI(Uri.parse(filePath));
		}
		itemcasename.setText(etInput.get(position));
		return convertView;
	}
}

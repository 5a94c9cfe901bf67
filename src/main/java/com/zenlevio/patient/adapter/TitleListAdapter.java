/*
 * Feeds a list view with one row per IndexImage. Each row shows the item's title and loads its
 * image address into a Fresco SimpleDraweeView. The list calls getView for each visible position
 * and may hand back a row it built earlier; that row is reused, and its text and image are both
 * set again.
 */
package com.zenlevio.patient.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.data.IndexImage;
import com.zenlevio.patient.utils.TextUtil;

import java.util.List;

/**
 * 医生团列表: 每行一张图片和标题.
 */
public class TitleListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Held as passed in, not copied, so the count and the rows read the caller's list directly.
	 */
	private final List<IndexImage> indexImage;

	public TitleListAdapter(Context context, List<IndexImage> indexImage) {
		this.inflater = LayoutInflater.from(context);
		this.indexImage = indexImage;
	}

	@Override
	public int getCount() {
		return indexImage.size();
	}

	@Override
	public Object getItem(int position) {
		return indexImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_doctorteam_title, null);
		}
		SimpleDraweeView titleImg = ViewHolder.get(convertView, R.id.iv_titleimg);
		TextView titleName = ViewHolder.get(convertView, R.id.tv_titlename);
		IndexImage item = indexImage.get(position);
		titleName.setText(item.getTitle());
		if (!TextUtil.isNull(item.getImg())) {
			titleImg.setImageURI(Uri.parse(item.getImg()));
		} else {
			// Without this, a recycled row would keep the previous item's picture.
			titleImg.setImageURI((Uri) null);
		}
		return convertView;
	}
}

/*
 * Fills a grid of order-detail images: each cell loads the URL of one JDataEntity.Images into a
 * SimpleDraweeView, while SimpleBaseAdapter supplies the data list, the context, cell inflation
 * and the holder lookup.
 */
package com.zenlevio.patient.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.SimpleBaseAdapter;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.ab.AbStrUtil;

import java.util.List;

public class ProOrderDetailsGrideAdp extends SimpleBaseAdapter {

    public ProOrderDetailsGrideAdp(Context context, List<JDataEntity.Images> data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_gridview_simdee_img;
    }

    @Override
    public View getInflaterView(int resource, ViewGroup parent) {
        return View.inflate(context, resource, null);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // The image URL is read from the entity at this position and parsed into a Uri only when
        // it is not empty.
        JDataEntity.Images images = data.get(position);
        SimpleDraweeView gv_imgflow = holder.getView(R.id.gv_imgflow);
        String filePath = images.getImgUrl();
        // An empty or missing URL sets nothing, so a reused cell keeps the image it showed before.
        if (!AbStrUtil.isEmpty(filePath)) {
            Lg.i("Image-111--", filePath + "*----");
            gv_imgflow.setImageURI(Uri.parse(filePath));
        }
        return convertView;
    }
}

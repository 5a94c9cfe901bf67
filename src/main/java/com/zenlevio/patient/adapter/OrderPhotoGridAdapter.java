/*
 * Draws a photo grid straight from the static Bimp.tempSelectBitmap list, so every instance shows
 * the same shared selection. The constructor registers lifecycle callbacks on the host activity,
 * so the grid redraws on each resume and picks up images added or removed by other screens.
 * getCount and getView decide, from canAdd and the list size, whether a trailing add cell exists
 * and what each cell does when tapped.
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.photo.act.GalleryActivity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.PublicWay;
import com.zenlevio.patient.utils.dialog.PortraitDialog;

/**
 * 订单附件照片墙: 显示 Bimp.tempSelectBitmap 里已选的图片.
 * 可添加时末尾多一个"添加图片"格子(未满 PublicWay.num 张), 点它弹出拍照/相册选择 portraitDialog,
 * 点已选图片打开 GalleryActivity 预览. 宿主页面每次回到前台(拍照、选图返回后)都会刷新.
 */
public class OrderPhotoGridAdapter extends BaseAdapter {
	private final Activity context;
	private final LayoutInflater inflater;
	private final boolean canAdd;
	/**
	 * Null when canAdd is false. getCount adds the add cell only when canAdd, so show() is reached
	 * only when the dialog exists.
	 */
	public PortraitDialog portraitDialog;

	public OrderPhotoGridAdapter(Activity context, boolean canAdd) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.canAdd = canAdd;
		if (canAdd) {
			portraitDialog = new PortraitDialog(context);
		}
		context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				notifyDataSetChanged();
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Unregisters on destroy so the destroyed activity no longer holds this adapter
				// through the callback.
				activity.unregisterActivityLifecycleCallbacks(this);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	@Override
	public int getCount() {
		int size = Bimp.tempSelectBitmap.size();
		// With canAdd and two images below the limit, the count is 3 and position 2 is the add
		// cell. At the limit, or when read-only, the count equals the image count.
		return canAdd && size < PublicWay.num ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_accessory, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.iv_accessory);
		if (position >= Bimp.tempSelectBitmap.size()) {
			// 添加图片
			image.setImageResource(R.mipmap.icon_addpic_unfocused);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					portraitDialog.show();
				}
			});
			return convertView;
		}
		image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		// Listeners are set on every bind because rows are recycled, so a reused view never keeps
		// another position's action.
		if (canAdd) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					context.startActivity(intent);
				}
			});
		} else {
			image.setOnClickListener(null);
			// setOnClickListener(null) still marks the view clickable, so clickability is switched
			// off afterwards.
			image.setClickable(false);
		}
		return convertView;
	}
}

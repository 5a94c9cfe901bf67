/*
 * Pager adapter over a caller-built list of views: each page is the view itself. A tap looks that
 * view up in pageInfo to open MianPageDetailAct with the image path, and views absent from
 * pageInfo ignore taps.
 */
package com.zenlevio.patient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenlevio.patient.act.main.MianPageDetailAct;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.Lg;

import java.util.List;
import java.util.Map;

/**
 * 首页轮播图的ViewPager适配器: 每页一张图, 点击图片打开图片详情(MianPageDetailAct, extra imagePath).
 */
public class PointAdp extends PagerAdapter {
	private final List<View> imageViewList;
	private final Map<View, String> pageInfo;
	private final Activity activity;

	/** user: 当前用户, 显示轮播图用不到 */
	public PointAdp(UserEntity user, List<View> imageViewList, Map<View, String> pageInfo, Activity activity) {
		this.imageViewList = imageViewList;
		this.pageInfo = pageInfo;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = imageViewList.get(position);
		// A view can have only one parent, and addView throws if it is still attached, as when the
		// pager builds a page again.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imagePath = pageInfo.get(v);
				Lg.d("PointAdp_onClick", "imagePath" + imagePath);
				if (imagePath != null && activity != null) {
					Intent intent = new Intent(activity, MianPageDetailAct.class);
					intent.putExtra("imagePath", imagePath);
					activity.startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

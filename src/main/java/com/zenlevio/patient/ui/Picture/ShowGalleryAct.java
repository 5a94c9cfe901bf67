/*
 * Shows a swipeable full-screen gallery of images received through the intent and opens on a
 * requested page. onCreate injects the views with ButterKnife, reads the 1-based "position" and
 * the serializable "data" list of JDataEntity.Images, then wires the page listener and
 * MyPageAdapter into the pager. The adapter and the listener both read the shared
 * projectAttachmentList, so it has to be set before the adapter is attached. Each page change
 * rewrites the "n/total" label, and the back arrow or back key closes the activity.
 */
package com.zenlevio.patient.ui.Picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.photo.zoom.PhotoView;
import com.zenlevio.patient.photo.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class ShowGalleryAct extends Activity {

	@InjectView(R.id.gallery_back)
	ImageView back_bt;
	@InjectView(R.id.tv_page)
	TextView tv_page;

	@InjectView(R.id.gallery01)
	ViewPagerFixed pager;
	private MyPageAdapter adapter;
	private Context mContext;
	private List<JDataEntity.Images> projectAttachmentList;

	private Intent intent;
	private int position;
	/**
	 * 0-based index of the page currently shown, updated only by pageChangeListener.
	 */
	private int location = 0;

	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_gallery);
		// Must run before the injected fields are used below, because back_bt, tv_page and pager
		// stay null until then.
		ButterKnife.inject(this);

		mContext = this;

		back_bt.setOnClickListener(new BackListener());

		intent = getIntent();
		intent.getExtras();
		position = intent.getIntExtra("position", 0);
		// An absent extra leaves the list null; then no label is set here and getCount reports
		// zero pages.
		projectAttachmentList = (List<JDataEntity.Images>) intent.getSerializableExtra("data");
		if (projectAttachmentList != null && projectAttachmentList.size() > 0) {

			// Example: position 2 with 5 images shows "2/5", the same 1-based form onPageSelected
			// uses.
			tv_page.setText(position + "/" + projectAttachmentList.size());
			for (int i = 0; i < projectAttachmentList.size(); i++) {
				JDataEntity.Images pathFile = projectAttachmentList.get(i);
			}
		}

		pager.setOnPageChangeListener(pageChangeListener);
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);

		pager.setPageMargin(this.getResources().getDimensionPixelOffset(
				R.dimen.ui_10_dip));

		// "position" is 1-based, the pager index is 0-based
		pager.setCurrentItem(position - 1);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Example: selecting pager index 2 with five images stores location 2 and shows "3/5".
			location = position;
			tv_page.setText((location + 1) + "/" + projectAttachmentList.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return projectAttachmentList == null ? 0 : projectAttachmentList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and recreate every page whenever the
			// adapter's data set changes, rather than keeping existing views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = getLayoutInflater().inflate(R.layout.viewpage_image,
					null);
			if(projectAttachmentList==null || projectAttachmentList.size()==0){

			}else{
				// The modulo keeps the index inside the list; with three images, position 4 would
				// read index 1, although getCount already limits positions to the list size.
				JDataEntity.Images image = projectAttachmentList.get(position % projectAttachmentList.size());


				final PhotoView imageView = (PhotoView) view.findViewById(R.id.page_img);
				imageView.setImageURI(Uri.parse(image.getImgUrl()));
				imageView.setTag("" + position);

			}
			// The inflated view is both added and returned, so isViewFromObject can match it by
			// identity and destroyItem can remove it later.
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class GallerySendListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
	        finish();
		}

	}

	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Shows the pictures in the shared list Bimp.tempSelectBitmap one per page in a swipeable pager,
 * with an "n/size" title, and deletes the shown picture after the user confirms. onCreate clamps
 * the start index taken from the "ID" extra, the page listener keeps location in step with the
 * pager, and deleteCurrent removes from the shared list and then has the adapter rebuild its
 * pages. The adapter reads the list directly, so any change to the list must be followed by
 * notifyDataSetChanged. Every click other than delete closes the screen.
 */
package com.zenlevio.patient.photo.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.ImageItem;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.photo.zoom.PhotoView;
import com.zenlevio.patient.photo.zoom.ViewPagerFixed;

import java.io.File;

/**
 * 图片预览: pages through Bimp.tempSelectBitmap from extra "ID" (index); the shown picture can be
 * deleted from the picked list. Extra "position" ("1" = opened from a picture grid) is not needed.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {
	private ViewPagerFixed pager;
	private TextView tv_page;
	private GalleryAdapter adapter;
	/**
	 * Zero-based index into Bimp.tempSelectBitmap of the page shown; the page listener and
	 * deleteCurrent keep it equal to the pager's current item.
	 */
	private int location = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the Res.getString calls below, since Res looks names up through the
		// context stored here.
		Res.init(this);
		setContentView(R.layout.act_photo_gallery);
		tv_page = (TextView) findViewById(R.id.title);
		pager = (ViewPagerFixed) findViewById(R.id.vp_gallery);
		TextView del = (TextView) findViewById(R.id.title_rtext);
		del.setText(Res.getString("gallery_delete"));
		del.setOnClickListener(this);
		// Both of these fall into the default branch of onClick, which closes the screen.
		findViewById(R.id.title_liv).setOnClickListener(this);
		findViewById(R.id.bt_gallery_finish).setOnClickListener(this);

		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				location = position;
				showPage();
			}
		});
		// location and the title are set directly because for index 0 the pager is already on that
		// page and may report no page change.
		int id = getIntent().getIntExtra("ID", 0);
		// A missing or out-of-range index falls back to 0: ID 5 with 3 pictures shows "1/3", and
		// an empty list shows "0/0".
		if (id < 0 || id >= Bimp.tempSelectBitmap.size()) {
			id = 0;
		}
		location = id;
		pager.setCurrentItem(id);
		showPage();
	}

	private void showPage() {
		int size = Bimp.tempSelectBitmap.size();
		// location is zero-based and the title one-based, so index 2 of 5 shows "3/5".
		tv_page.setText(size == 0 ? "0/0" : (location + 1) + "/" + size);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rtext:
			if (Bimp.tempSelectBitmap.isEmpty()) {
				finish();
				return;
			}
			new AlertDialog.Builder(this).setMessage(Res.getString("gallery_delete_ask"))
					.setPositiveButton(Res.getString("gallery_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteCurrent();
						}
					}).setNegativeButton(Res.getString("gallery_cancel"), null).show();
			break;
		default:
			finish();
			break;
		}
	}

	/** Removes the shown picture from the picked list; closes when none is left. */
	private void deleteCurrent() {
		// Guards against an index past the end of a list that has shrunk since the page was shown.
		if (location >= Bimp.tempSelectBitmap.size()) {
			return;
		}
		Bimp.tempSelectBitmap.remove(location);
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		// Deleting the last page moves back one: with 3 pictures, deleting index 2 gives location
		// 1 and the title "2/2". Deleting an earlier page keeps the index, which now shows the
		// next picture.
		if (location >= Bimp.tempSelectBitmap.size()) {
			location = Bimp.tempSelectBitmap.size() - 1;
		}
		// The pager must learn the new count before setCurrentItem moves it to location.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(location);
		showPage();
	}

	class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so pages shifted by a delete show the right picture.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(GalleryActivity.this);
			view.setBackgroundColor(Color.BLACK);
			// getBitmap may decode the file now, scaled down, and keeps the result in the item.
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			Bitmap bm = item.getBitmap();
			if (bm != null) {
				view.setImageBitmap(bm);
			} else if (item.getImagePath() != null) {
				view.setImageURI(Uri.fromFile(new File(item.getImagePath())));
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

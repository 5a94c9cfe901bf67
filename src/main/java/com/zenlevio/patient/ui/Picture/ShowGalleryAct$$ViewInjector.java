/*
 * Binds the back arrow, page label and pager of ShowGalleryAct to its fields by resource id. For
 * each field, inject finds the required view, which fails with the given field description when
 * the view is absent, and then casts it to the field's type.
 */
package com.zenlevio.patient.ui.Picture;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevio.patient.R;

public class ShowGalleryAct$$ViewInjector<T extends ShowGalleryAct>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.gallery_back,
				"field 'back_bt'");
		target.back_bt = finder.castView(view, R.id.gallery_back,
				"field 'back_bt'");

		view = finder.findRequiredView(source, R.id.tv_page,
				"field 'tv_page'");
		target.tv_page = finder.castView(view, R.id.tv_page,
				"field 'tv_page'");

		view = finder.findRequiredView(source, R.id.gallery01,
				"field 'pager'");
		target.pager = finder.castView(view, R.id.gallery01,
				"field 'pager'");
	}

	/**
	 * Clears the three bound fields so the activity no longer holds the views after unbinding.
	 */
	@Override
	public void reset(T target) {
		target.back_bt = null;
		target.tv_page = null;
		target.pager = null;
	}
}

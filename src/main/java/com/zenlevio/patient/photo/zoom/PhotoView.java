package com.zenlevio.patient.photo.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.photo.util.Bimp;

/**
 * Full-screen picture page: a plain file path is decoded scaled down; other Uris go to
 * SimpleDraweeView, which shows local ones and fetches http(s) pictures off the main thread.
 */
public class PhotoView extends SimpleDraweeView {
	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageURI(Uri uri) {
		String scheme = uri == null ? null : uri.getScheme();
		if ("file".equals(scheme) || scheme == null && uri != null) {
			// a plain path: decode it scaled down rather than at full camera size
			Bitmap bm = Bimp.revitionImageSize(uri.getPath());
			if (bm != null) {
				super.setImageURI(null); // forget an earlier Uri whose picture may still arrive
				setImageBitmap(bm);
				return;
			}
		}
		super.setImageURI(uri);
	}
}

package com.zenlevio.patient.photo.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.utils.Lg;

/**
 * Full-screen picture page: shows file/content Uris directly and fetches http(s) pictures on a
 * background thread.
 */
public class PhotoView extends ImageView {
	private Uri loading;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageURI(final Uri uri) {
		loading = uri;
		String scheme = uri == null ? null : uri.getScheme();
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			if ("file".equals(scheme) || scheme == null && uri != null) {
				// a plain path: decode it scaled down rather than at full camera size
				Bitmap bm = Bimp.revitionImageSize(uri.getPath());
				if (bm != null) {
					setImageBitmap(bm);
					return;
				}
			}
			super.setImageURI(uri);
			return;
		}
		setImageDrawable(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					byte[] data = FileUtils.download(uri.toString());
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					Lg.e("PhotoView", "load " + uri + " " + e);
				}
				final Bitmap shown = bm;
				post(new Runnable() {
					@Override
					public void run() {
						// a later setImageURI wins over an older download
						if (shown != null && uri.equals(loading)) {
							setImageBitmap(shown);
						}
					}
				});
			}
		}).start();
	}
}

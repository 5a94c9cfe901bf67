// Stand-in for Fresco's image view (com.facebook.drawee.view.SimpleDraweeView): called members only.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that keeps the Uri it is given. Local pictures (file:, content:, android.resource:)
 * are shown at once; http(s) ones are fetched and decoded off the main thread and shown when they
 * arrive, unless another Uri was given since. A picture that can't be had leaves the view empty.
 * With an aspect ratio set, the height follows the width.
 */
public class SimpleDraweeView extends ImageView {
	private Uri imageUri;
	private float aspectRatio;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(Uri uri) {
		imageUri = uri;
		String scheme = uri == null ? null : uri.getScheme();
		if ("file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
			super.setImageURI(uri);
		} else {
			super.setImageDrawable(null);
			if ("http".equals(scheme) || "https".equals(scheme)) {
				fetch(uri);
			}
		}
	}

	private void fetch(final Uri uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap fetched = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(20000);
					try (InputStream in = c.getInputStream()) {
						fetched = BitmapFactory.decodeStream(in);
					} finally {
						c.disconnect();
					}
				} catch (IOException e) {
					// not served: the view stays empty
				}
				final Bitmap shown = fetched;
				if (shown != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (uri.equals(imageUri)) { // a later setImageURI wins
								setImageBitmap(shown);
							}
						}
					});
				}
			}
		}).start();
	}

	/** The Uri last given to setImageURI. */
	public Uri getImageUri() {
		return imageUri;
	}

	/** width / height; 0 leaves the measuring to the layout. */
	public void setAspectRatio(float aspectRatio) {
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	/** As Fresco: with a ratio and a wrap_content (or 0) height, the height is width / ratio. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (aspectRatio > 0 && lp != null && width > 0
				&& (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == 0)) {
			int inner = width - getPaddingLeft() - getPaddingRight();
			int height = (int) (inner / aspectRatio + getPaddingTop() + getPaddingBottom() + 0.5f);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

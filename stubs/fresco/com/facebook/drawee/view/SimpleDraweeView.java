// Stand-in for Fresco's image view (com.facebook.drawee.view.SimpleDraweeView): called members only.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An ImageView that keeps the Uri it is given. Local pictures (file:, content:, android.resource:)
 * are shown; remote ones are only kept (nothing is fetched), the view then shows nothing. With an
 * aspect ratio set, the height follows the width.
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
		}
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

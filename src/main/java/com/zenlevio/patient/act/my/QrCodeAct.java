/*
 * Shows the user's QR code and recommend code, both read from preferences, plus a head picture.
 * initView loads the QR image URI and the recommend text once the views are injected. initData
 * sets up the title bar and chooses the head picture source in a fixed order: a cached Base64
 * string in preferences, then a URL downloaded on a background thread and handed to mHandler, then
 * a default icon. The handler compresses the downloaded bitmap, shows it and writes its Base64
 * form back through setHeadpic, so later opens take the cached branch.
 */
package com.zenlevio.patient.act.my;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.fragment.MyFragment;
import com.zenlevio.patient.utils.ConvertUtils;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.ToolValidation;

public class QrCodeAct extends BaseAct implements View.OnClickListener {

	@ViewInject(R.id.iv_qrcode)
	SimpleDraweeView iv_qrcode;
	@ViewInject(R.id.tv_recommend)
	TextView tv_recommend;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.iv_head)
	ImageView iv_head;

	/**
	 * Compressed head bitmap from the cached Base64 branch only; onDestroy recycles it.
	 */
	private Bitmap bitmap;
	private byte[] bytesFront;
	private static final int GETHEADBITMAP = 100;
	private Bitmap mDownloadImage;


	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_qrcodeact);
		// Must follow setContentView, because the @ViewInject fields are looked up in the inflated
		// layout and stay null until then.
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		String qrcode = preferences.getQrcode();
		if(!TextUtil.isNull(preferences.getQrcode())){
			Lg.d("我的二维码 ",""+qrcode);
			iv_qrcode.setImageURI(Uri.parse(preferences.getQrcode()));
		}
		String recommend = preferences.getRecommend();
		if(!TextUtil.isNull(recommend)){
			Lg.d("我的二维码 推荐码",""+recommend);
			tv_recommend.setText(recommend);
		}
		  
	}

	@Override
	public void initData() {
		title.setText("我的二维码");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setVisibility(View.GONE);
		
		// The cached Base64 picture wins over the URL, so no download happens once a picture has
		// been stored.
		if (!ToolValidation.isBlankString(preferences.getHeadpic())){
			Bitmap headBitmap = StringToBitmap(preferences.getHeadpic());
			bitmap = ToolImage.compressImage(headBitmap);
			iv_head.setImageBitmap(bitmap);
		}else if (!ToolValidation.isBlankString(preferences.getHeadImgUrl())){
			Lg.d(className+"QrCodeAct1111++++",""+preferences.getHeadImgUrl());
			try {
				// The download runs off the main thread, and the result reaches the views only
				// through mHandler, whose handleMessage reads msg.obj as a Bitmap.
				new Thread() {
					@Override
					public void run() {
						Bitmap netWorkBitmap = MyFragment.getNetWorkBitmap(preferences.getHeadImgUrl());
						// A null or empty download sends nothing, so iv_head keeps its layout
						// image and the default icon is not set either.
						if (netWorkBitmap==null || netWorkBitmap.getByteCount()<=0){
							return;
						}
						mExceptionUtils.sendHandler(mHandler, GETHEADBITMAP,netWorkBitmap);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			iv_head.setImageResource(R.mipmap.icon_land);
		}
	}

	/**
	 * handler be used update ui
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GETHEADBITMAP:
					Lg.d(className+"getHeadImg imageURIHeadpic++++",""+String.valueOf(mDownloadImage));
					mDownloadImage= (Bitmap) msg.obj;
					// This local shadows the bitmap field, so a downloaded picture is not recycled
					// in onDestroy.
					Bitmap bitmap=null;
					String headpicBase64=null;
					if (mDownloadImage != null) {
						bitmap = ToolImage.compressImage(mDownloadImage);
						Lg.d(className+"getHeadImg bitmap++++",""+bitmap);
					}
					if (bitmap==null){
						iv_head.setEnabled(false);
					}else {
						iv_head.setEnabled(true);
						iv_head.setImageBitmap(bitmap);
						headpicBase64 = bitmapToBase64(bitmap);
					}
					// Storing the encoded picture makes the next initData take the Base64 branch
					// instead of downloading again.
					if (headpicBase64!=null && !TextUtil.isNull(headpicBase64)){
						Lg.d(className+"getHeadImg headpicBase64++++",""+headpicBase64);
						preferences.setHeadpic(headpicBase64);
					}
					break;

				default:
					break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_liv:
				finish();
				break;
			
		}
	}

	private static void uploadUserAvatar(final byte[] data){

	}
	private Bitmap StringToBitmap(String image){
		// Uses Base64.DEFAULT, the form StringToBitmap expects from what bitmapToBase64 saved into
		// preferences.
		byte[] imageBytes = Base64.decode(image, Base64.DEFAULT);
		return ConvertUtils.Bytes2Bitmap(imageBytes);
	}
	private String bitmapToBase64(Bitmap bitmap) {
		bytesFront = mFileUtils.bitmapToBase64(bitmap);
		return new String(bytesFront);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the cached-branch bitmap is released here, and the field is nulled so it cannot be
		// recycled twice.
		if (bitmap != null){
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
}

/*
 * Scans QR codes from the camera preview. The camera is opened on resume and released on pause,
 * and each preview frame is decoded by a ZXing reader limited to QR codes. Preview starts only
 * when both the camera and the surface exist, so openCamera and surfaceCreated each start it if
 * the other is already ready. The first non-blank result sets done, releases the camera and passes
 * the trimmed text to SearchContactAct; done also stops any later reopening.
 */
package com.zenlevio.patient.act.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenlevio.patient.R;
import com.zenlevio.patient.chat.chatui.act.SearchContactAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: camera preview; every preview frame (NV21) is decoded with ZXing, and the first QR code
 * read (a doctor's account) opens SearchContactAct with extra "result".
 */
public class MipcaActivityCapture extends BaseAct implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int CAMERA_PERMISSION = 1;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private boolean done;
	/**
	 * Taken from the applied camera parameters. It sizes the luminance source and rejects short
	 * frames, and stays zero until a camera opens.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * Hints set once in initView apply to every frame; decode resets the reader's per-call state.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_main_capture);
		((TextView) findViewById(R.id.title)).setText(R.string.capture_title);
		findViewById(R.id.title_liv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_capture_preview);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// After a permission grant, onRequestPermissionsResult opens the camera, and the onResume
		// that follows returns here instead of opening it twice. done keeps a finished scan
		// closed.
		if (camera != null || done) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Lg.e("MipcaActivityCapture", "open camera " + e);
			camera = null;
		}
		// Camera.open returns null when there is no back-facing camera and throws when the camera
		// is busy or access is denied. Both cases land here: it asks for permission only if it is
		// missing, and otherwise finishes.
		if (camera == null) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION);
			} else {
				ToastUtils.showToast(mAct, getString(R.string.capture_no_camera));
				finish();
			}
			return;
		}
		Camera.Parameters params = camera.getParameters();
		// Set only when the device lists it, since setParameters rejects values the device does
		// not support.
		if (params.getSupportedFocusModes() != null
				&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(params);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Lg.e("MipcaActivityCapture", "preview " + e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera. The
			// field is nulled so the next resume can reopen.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != CAMERA_PERMISSION) {
			return;
		}
		// An empty result array, as for an interrupted request, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			ToastUtils.showToast(mAct, getString(R.string.capture_no_camera));
			finish();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// An NV21 frame begins with a width*height luminance plane, so a 640x480 preview needs at
		// least 307200 bytes.
		if (done || data == null || previewWidth <= 0 || data.length < previewWidth * previewHeight) {
			return;
		}
		String text = decode(data, previewWidth, previewHeight);
		if (text == null || text.trim().length() == 0) {
			return;
		}
		// Set first so that frames already queued are dropped by the guard above.
		done = true;
		closeCamera();
		Intent intent = new Intent(this, SearchContactAct.class);
		intent.putExtra("result", text.trim());
		startActivity(intent);
		finish();
	}

	/** The text of a QR code in an NV21 frame (its Y plane comes first), or null. */
	private String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The camera stays open until onPause; a new surface restarts preview through
		// surfaceCreated.
		hasSurface = false;
	}
}

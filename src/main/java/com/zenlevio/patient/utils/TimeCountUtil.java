package com.zenlevio.patient.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Count-down for the "get SMS code" button: disabled and showing the seconds left, then enabled
 * again with its own text.
 */
public class TimeCountUtil extends CountDownTimer {
	private final Activity mActivity;
	private final Button mButton;
	private final CharSequence mText;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		mButton = button;
		mText = button.getText();
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mActivity != null && mActivity.isFinishing()) {
			cancel();
			return;
		}
		mButton.setEnabled(false);
		mButton.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		mButton.setText(mText);
		mButton.setEnabled(true);
	}
}

/*
 * Wraps one ProgressDialog, made at construction and kept in progDialog, that showDialog,
 * dismissDialog and isShow all act on, so a spinner message must be shown before it can be
 * dismissed. ShowDia builds a new alert per call from a custom layout with a title, a content text
 * and a visible cancel button that closes it. showDialogHaveHour opens a date-time picker and
 * writes the picked time, formatted by the given pattern, into a TextView. Both one-off dialogs
 * use the Context passed to them, not the stored one.
 */
package com.zenlevio.patient.utils.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.patient.R;
import com.zenlevio.patient.ui.date_time.DateTimePickerDialogHaveHour;
import com.zenlevio.patient.utils.Lg;

import java.text.SimpleDateFormat;

public class DialogUtil {
	private Context context;
	public ProgressDialog progDialog = null;

	public DialogUtil(Context context) {
		this.context = context;
		// Every showDialog call reuses this one dialog and only replaces its message, so repeated
		// calls do not stack spinners.
		progDialog = new ProgressDialog(context);
	}

	public void showDialog(String msg) {
		if (context != null) {
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(msg);
			progDialog.show();
		}
	}

	public void ShowDia(final String titlemsg, final String contentmsg,
			final String fpath, Context context) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		dlg.setCanceledOnTouchOutside(false);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		// Clearing this flag lets views inside the dialog bring up the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The views looked up below come from this layout, so it must be set before the
		// findViewById calls.
		window.setContentView(R.layout.ch_alert_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_sure);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setVisibility(View.VISIBLE);
		TextView tv_content = (TextView) window
				.findViewById(R.id.alert_message);
		tv_content.setGravity(Gravity.LEFT);
		TextView title = (TextView) window
				.findViewById(R.id.title);
		title.setText(titlemsg);
		tv_content.setText(contentmsg);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}

		});
	}

	public void dismissDialog() {
		// Dismisses only when the shared dialog is currently on screen.
		if (progDialog != null && progDialog.isShowing()) {
			if (context != null) {
				progDialog.dismiss();
			}
		}
	}

	/**
	 * The picker starts at the current time. format is a SimpleDateFormat pattern. A bad pattern
	 * throws only when a date is picked. Formatting uses the default locale and time zone.
	 */
	public void showDialogHaveHour(final String format,
			final TextView view, Context context) {
		DateTimePickerDialogHaveHour dialog = new DateTimePickerDialogHaveHour(
				context, System.currentTimeMillis());
		Lg.d("showDialogHaveHour_dialog+++", "" + dialog);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialogHaveHour.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				String dateString = formatter.format(date);
				view.setText(dateString);
			}
		});
		dialog.show();
	}

	public boolean isShow() {
		// Reports only the progress dialog, not the alert or the picker.
		return progDialog.isShowing();
	}

}

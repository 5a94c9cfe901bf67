package com.zenlevio.patient.chat.chatui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.patient.R;

/**
 * Dialog-themed screen showing the "msg" extra with an OK button that closes it.
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_alert);
		String msg = getIntent().getStringExtra("msg");
		((TextView) findViewById(R.id.tv_chatalert_msg)).setText(msg == null ? "" : msg);
	}

	public void ok(View view) {
		finish();
	}
}

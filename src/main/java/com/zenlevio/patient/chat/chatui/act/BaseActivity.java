package com.zenlevio.patient.chat.chatui.act;

import android.support.v4.app.FragmentActivity;

import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;

/**
 * Base of the chat screens: coming to the front clears the chat notifications.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();
	}
}

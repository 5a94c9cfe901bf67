/*
 * Only when the chat helper reports a logged-in user does it read the caller and call-type extras
 * from the intent and log that a call arrived; otherwise the broadcast is ignored.
 */
package com.zenlevio.patient.chat.chatui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;

/**
 * 呼叫接收器，记录来电事件
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ChatHXSDKHelper.getInstance().isLogined()){
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			EMLog.d("CallReceiver", "app received a incoming call");

		}
	}
}

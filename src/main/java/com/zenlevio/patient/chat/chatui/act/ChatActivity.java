/*
 * Shows one chat conversation as a list and sends typed text into it. The messages list is a copy
 * of the conversation's messages that refresh rebuilds; refresh also marks everything read and
 * scrolls to the newest. The adapter and the item-click handler both index into that copy. While
 * the screen is resumed, a runnable compares the conversation's count with the copy every two
 * seconds and refreshes when they differ; onPause cancels it. Sending adds the message to the
 * conversation at once, then refreshes again on the main thread when the send succeeds or fails.
 */
package com.zenlevio.patient.chat.chatui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.chat.chatui.utils.DateUtils;
import com.zenlevio.patient.chat.chatui.utils.SmileUtils;
import com.zenlevio.patient.utils.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天: the conversation with a doctor (chat name "e" + extra "userId"); text messages are typed
 * and sent here. Extras: userName (title), getHeadImgUrl (doctor's avatar), GRHeadUil (own avatar).
 * Opening marks the conversation read; new messages are picked up while the screen is shown.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/** A new time label when messages are further apart than this. */
	private static final long TIME_GAP = 5 * 60 * 1000;
	/**
	 * Interval of the poll runnable, in milliseconds.
	 */
	private static final long POLL_MS = 2000;
	private String toChatUsername;
	private String doctorHead;
	private String myHead;
	private EMConversation conversation;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText et_input;
	private final Handler handler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			// Only a change in count triggers a reload: with 5 messages shown and 6 in the
			// conversation, refresh reloads all 6.
			if (conversation.getMsgCount() != messages.size()) {
				refresh();
			}
			handler.postDelayed(this, POLL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		Intent intent = getIntent();
		// For example, userId "123" gives the chat name "e123"; a missing extra is concatenated as
		// "enull".
		toChatUsername = "e" + intent.getStringExtra("userId");
		doctorHead = intent.getStringExtra("getHeadImgUrl");
		myHead = intent.getStringExtra("GRHeadUil");
		// The title falls back to the raw userId when TextUtil.isNull(userName) is true.
		String userName = intent.getStringExtra("userName");
		((TextView) findViewById(R.id.title)).setText(TextUtil.isNull(userName)
				? intent.getStringExtra("userId") : userName);
		findViewById(R.id.title_liv).setOnClickListener(this);
		et_input = (EditText) findViewById(R.id.et_chat_input);
		findViewById(R.id.bt_chat_send).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_chat_messages);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage msg = messages.get(position);
				// a received file is fetched and opened by ShowNormalFileActivity
				if (msg.getType() == EMMessage.Type.FILE && msg.direct == EMMessage.Direct.RECEIVE) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class)
							.putExtra("msgbody", (FileMessageBody) msg.getBody()));
				}
			}
		});
		// Must be set here, because onResume's refresh and the poll both use it.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages that arrived while paused are shown and marked read before polling starts
		// again.
		refresh();
		handler.postDelayed(poll, POLL_MS);
	}

	@Override
	protected void onPause() {
		// Without this, the runnable would keep rescheduling itself while hidden, and the next
		// onResume would start a second chain.
		handler.removeCallbacks(poll);
		super.onPause();
	}

	/** Reloads the messages, marks them read and shows the newest. */
	private void refresh() {
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			listView.setSelection(messages.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the send button share this listener, so any other click counts as a
		// send.
		if (v.getId() == R.id.title_liv) {
			finish();
			return;
		}
		String content = et_input.getText().toString();
		// Whitespace-only input is refused, but non-blank text is sent untrimmed.
		if (content.trim().length() == 0) {
			Toast.makeText(this, R.string.chat_empty_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		sendText(content);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// kept in the list even when sending fails, marked as failed
		conversation.addMessage(message);
		// The input is cleared before the send result is known.
		et_input.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Both callbacks switch to the main thread before refresh touches the list views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
						// Reloading makes the failed message show its failure marker in getView.
						refresh();
					}
				});
			}
		});
	}

	/** Text of a message: the text itself, or the kind of a picture / voice / file message. */
	private CharSequence digest(EMMessage msg) {
		switch (msg.getType()) {
		case TXT:
			// Text bodies go through SmileUtils.getSmiledText, and getView sets the result as
			// SPANNABLE.
			return SmileUtils.getSmiledText(this, ((TextMessageBody) msg.getBody()).getMessage());
		case IMAGE:
			return getString(R.string.picture);
		case VOICE:
			return getString(R.string.voice);
		case FILE:
			// A file shows the file label followed by its name.
			return getString(R.string.file) + ((FileMessageBody) msg.getBody()).getFileName();
		default:
			// Any other message type shows empty text.
			return "";
		}
	}

	private static void showHead(SimpleDraweeView view, String url) {
		if (TextUtil.isNull(url)) {
			view.setImageResource(R.mipmap.icon_land);
		} else {
			view.setImageURI(Uri.parse(url));
		}
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.item_chat_message, null);
			}
			EMMessage msg = messages.get(position);
			TextView time = (TextView) convertView.findViewById(R.id.tv_chat_time);
			// A time label shows for the first message, or when the gap to the previous one
			// exceeds five minutes. Messages at 10:00 and 10:06 are 360000 ms apart, over 300000,
			// so the label shows; 10:04 is 240000 ms, so it is hidden, and exactly five minutes is
			// also hidden.
			if (position == 0 || msg.getMsgTime() - messages.get(position - 1).getMsgTime() > TIME_GAP) {
				time.setText(DateUtils.getTimestampString(new Date(msg.getMsgTime())));
				time.setVisibility(View.VISIBLE);
			} else {
				time.setVisibility(View.GONE);
			}
			boolean sent = msg.direct == EMMessage.Direct.SEND;
			// Both halves get their visibility set on every call, so a recycled row never keeps
			// the other direction's layout.
			convertView.findViewById(R.id.ll_chat_sent).setVisibility(sent ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.ll_chat_received).setVisibility(sent ? View.GONE : View.VISIBLE);
			if (sent) {
				((TextView) convertView.findViewById(R.id.tv_chat_sent)).setText(digest(msg), TextView.BufferType.SPANNABLE);
				// Only sent messages with status FAIL show the failure marker.
				convertView.findViewById(R.id.tv_chat_state).setVisibility(
						msg.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
				showHead((SimpleDraweeView) convertView.findViewById(R.id.iv_chat_my_head), myHead);
			} else {
				((TextView) convertView.findViewById(R.id.tv_chat_received)).setText(digest(msg), TextView.BufferType.SPANNABLE);
				showHead((SimpleDraweeView) convertView.findViewById(R.id.iv_chat_doctor_head), doctorHead);
			}
			return convertView;
		}
	}
}

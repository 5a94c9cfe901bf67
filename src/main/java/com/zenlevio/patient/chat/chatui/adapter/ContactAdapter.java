/*
 * Shows the patient's doctor contacts as chat rows, pairing each DoctorEntity with chat
 * conversations taken from the owning ContactlistFragment. For each row, getItemView finds the
 * conversations whose user name equals the doctor's account. It fills the unread badge,
 * last-message preview, time and failed-send marker from them, then sets the name and avatar. The
 * preview text comes from getMessageDigest, which maps each message type to a resource label or to
 * the message text. Tapping the avatar opens the doctor's details screen.
 */
package com.zenlevio.patient.chat.chatui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.entity.DoctorEntity;
import com.zenlevio.patient.chat.chatui.utils.DateUtils;
import com.zenlevio.patient.chat.chatui.utils.SmileUtils;
import com.zenlevio.patient.common.SimpleBaseAdapter;
import com.zenlevio.patient.fragment.ContactlistFragment;

import java.util.Date;
import java.util.List;

public class ContactAdapter extends SimpleBaseAdapter {
	private static final String TAG = "ContactAdapter";

	/**
	 * Keeps a reference to the fragment's list, not a copy. Later changes to that list's contents
	 * show on the next bind, but if the fragment assigns a new list to its field, this adapter
	 * keeps the old one.
	 */
	public ContactAdapter(Context context, List<DoctorEntity> data, ContactlistFragment contactlistFragment) {
		super(context, data);
		this.conversationList = contactlistFragment.conversationList;
	}

	@Override
	public int getItemResource() {
		return R.layout.contact_chat_listview;
	}

	@Override
	public View getInflaterView(int resource, ViewGroup parent) {
		return View.inflate(context, resource, null);
	}

	private List<EMConversation> conversationList;

	/**
	 * Rows are matched to conversations by a linear scan, so each bind costs one pass over the
	 * whole conversation list.
	 */
	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {

		TextView name = (TextView) holder.getView(R.id.name);
		/** 未读消息textview */
		TextView unreadLabel = (TextView) holder.getView(R.id.unread_msg_number);
		/** 最后一条消息的内容 */
		TextView message = (TextView) holder.getView(R.id.message);
		/** 最后一条消息的时间 */
		TextView time = (TextView) holder.getView(R.id.time);
		/** 用户头像 */
		SimpleDraweeView avatar = (SimpleDraweeView) holder.getView(R.id.avatar);
		/** 消息发送失败提示 */
		View msgState = holder.getView(R.id.msg_state);
		/** 整个list中每一行总布局 */
		RelativeLayout view = (RelativeLayout) holder.getView(R.id.list_item_layout);
		final DoctorEntity doctorEntity = data.get(position);
		if (doctorEntity == null) {
			Log.d(TAG, position + "");
		}
		String doctorName = doctorEntity.getDoctorName();

		// A null or empty conversation list takes the else branch instead, which shows a greeting
		// placeholder stamped with the current time.
		if (conversationList != null && conversationList.size() > 0) {
			// a recycled row must not keep another doctor's badge, message, time or state
			unreadLabel.setVisibility(View.INVISIBLE);
			message.setText("");
			time.setText("");
			msgState.setVisibility(View.GONE);
			for (int i = 0; i < conversationList.size(); i++) {
				EMConversation conversation = conversationList.get(i);
				// There is no break, so every matching conversation is applied and the last match
				// wins. Rows with no match stay blank.
				if (conversation.getUserName().equals(doctorEntity.getAccount())) {
					if (conversation.getUnreadMsgCount() > 0) {
						// 显示与此用户的消息未读数
						unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
						unreadLabel.setVisibility(View.VISIBLE);
					} else {
						unreadLabel.setVisibility(View.INVISIBLE);
					}

					// The last message is read only when the conversation has at least one
					// message. Otherwise the message, time and state views stay blank.
					if (conversation.getMsgCount() != 0) {
						// 把最后一条消息的内容作为item的message内容
						EMMessage lastMessage = conversation.getLastMessage();

						message.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)),
								TextView.BufferType.SPANNABLE);

						// The message time is in milliseconds since the epoch; it is wrapped in a
						// Date and formatted by DateUtils.
						time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));

						// The failure marker is shown only for an outgoing message whose status is
						// FAIL; received or pending messages hide it.
						if (lastMessage.direct == EMMessage.Direct.SEND
								&& lastMessage.status == EMMessage.Status.FAIL) {
							msgState.setVisibility(View.VISIBLE);
						} else {
							msgState.setVisibility(View.GONE);
						}
					}
				}
			}
		} else {
			message.setText("快来和我聊天吧");
			time.setText(DateUtils.getTimestampString(new Date(System.currentTimeMillis())));
			unreadLabel.setVisibility(View.INVISIBLE);
		}
		name.setText(doctorName);
		avatar.setImageURI(Uri.parse(doctorEntity.getHeadImgUrl()));

		// A new listener is set on every bind and captures this row's doctor, so a recycled row
		// opens the right doctor's details.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(context, TelephoneDoctorDetailsAct.class);
				intent.putExtra("telephonecounselingJdata", doctorEntity.getjDataEntity());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		// Each case sets digest and breaks to the single return at the end; only the default
		// returns early.
		switch (message.getType()) {
		case LOCATION: // 位置消息，按图片消息处理
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = message.getType() == EMMessage.Type.IMAGE ? (ImageMessageBody) message.getBody() : null;
			// Preview is the picture label followed by the image body's file name. A location
			// message has no image body, so it shows the label alone.
			digest = getString(context, R.string.picture) + (imageBody != null ? imageBody.getFileName() : "");
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case TXT: // 文本消息
			// The SDK helper singleton is cast to ChatHXSDKHelper, so it must be that type here.
			// Robot menu messages take their preview from it instead of from the body text.
			if (((ChatHXSDKHelper) HXSDKHelper.getInstance()).isRobotMenuMessage(message)) {
				digest = ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getRobotMenuMessageDigest(message);
			} else {
				// Text messages carrying the is_voice_call attribute get the voice-call label
				// before their text; a missing attribute counts as false.
				if (message.getBooleanAttribute("is_voice_call", false)) {
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					digest = getString(context, R.string.voice_call) + txtBody.getMessage();
				} else {
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					digest = txtBody.getMessage();
				}
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		// Any message type without a case is logged and previewed as an empty string.
		default:
			EMLog.e(TAG, "unknow type");
			return "";
		}

		return digest;
	}

	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

}

/*
 * Shows a doctor's profile passed in the launching intent and lets the user send a contact request
 * to that doctor's chat account, which is the doctor's account prefixed with "e". initView loads
 * the entity and fills the avatar and description. If that account is already a contact, it shows
 * an alert, and unless the contact is blacklisted it also disables the form. addContact repeats
 * the self and contact checks, sends the request on a background thread and reports the result
 * through runOnUiThread. The jDataEntity field is set only in initView and read by addContact, so
 * initView must run first.
 */
package com.zenlevio.patient.chat.chatui.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.entity.ToInviteReson;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.ab.AbJsonUtil;

import java.util.List;

public class AddContactAct extends BaseAct {

	/**
	 * The annotated view fields are filled by ViewUtils.inject in initView and stay null until
	 * then.
	 */
	@ViewInject(R.id.bt_commit)
	Button bt_commit;
	@ViewInject(R.id.iv_avatar)
	SimpleDraweeView iv_avatar;// 医生头像
	@ViewInject(R.id.tv_doctor_memo)
	TextView tv_doctor_memo;// 医生具体信息

	/**
	 * The doctor being added, read from the intent once in initView; addContact builds the chat
	 * username from its account.
	 */
	private JDataEntity jDataEntity;
	/**
	 * A new dialog is created for each addContact call and is closed only from the success or
	 * failure callback.
	 */
	private ProgressDialog progressDialog;

	@ViewInject(R.id.tv_invite)
	TextView tv_invite;

	@ViewInject(R.id.et_verify_info)
	EditText et_verify_info;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_friends);
		// Injection has to follow setContentView so the annotated ids resolve against the inflated
		// layout.
		ViewUtils.inject(this);

		// Two extra keys are accepted: SearchContactAct passes "friend_data", and "friend_item" is
		// tried only when that one is absent.
		jDataEntity = (JDataEntity) getIntent().getSerializableExtra(
				"friend_data");
		if (null == jDataEntity) {
			jDataEntity = (JDataEntity) getIntent().getSerializableExtra(
					"friend_item");
		}

		if (null != jDataEntity) {
			iv_avatar.setImageURI(Uri.parse(jDataEntity.getHeadImgUrl()));
			// Tab runs separate name, hospital and department on the first line, and the specialty
			// goes on the next, e.g. "Name\t\t\t\tHospital\t\t\t\tDept\n擅长：field".
			tv_doctor_memo.setText(jDataEntity.getDoctorName()
					+ "\t\t\t\t"
					+ jDataEntity.getHospitalName()
					+ "\t\t\t\t"
					+ jDataEntity.getDeparName()
					+ "\n擅长："
					+ jDataEntity.getProfessionalField());
		}

		// Contacts are keyed by "e" plus the account, e.g. account 1001 gives "e1001"; the
		// blacklist check and addContact use the same key.
		if (((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(
				"e" + jDataEntity.getAccount())) {
			// 如果是被拉黑状态
			List<String> blackList = EMContactManager.getInstance()
					.getBlackListUsernames();
			// A blacklisted contact only gets the alert; the form stays enabled, and a later tap
			// on commit shows the same alert from addContact.
			if (blackList.contains("e"
					+ jDataEntity.getAccount())) {

				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
			} else {
				String alreadyFriendMsg = getString(R.string.This_user_is_already_your_friend);
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", alreadyFriendMsg));
				// This is the same disabled state the success path in addContact sets, so a
				// request cannot be sent to an existing friend.
				et_verify_info.setVisibility(View.GONE);
				bt_commit.setClickable(false);
				bt_commit.setEnabled(false);
				bt_commit.setTextColor(getResources().getColor(
						R.color.text_hint_color));
				tv_invite.setText("该用户已是你的好友，无需重复添加 ");
			}

		}
	}

	/**
	 * 添加contact
	 * 
	 * @param view
	 */
	public void addContact(View view) {
		final String verify_info = et_verify_info.getText().toString().trim();
		// Comparing the logged-in username with the "e"-prefixed account stops a request to
		// oneself before any dialog or thread starts.
		if (MyApp.getInstance().getUserName().equals("e" + jDataEntity.getAccount())) {
			String notMyselfMsg = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", notMyselfMsg));
			return;
		}

		// Checked again at click time because the contact list may have changed since initView;
		// every branch here returns before the progress dialog is created.
		if (((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(
				"e" + jDataEntity.getAccount())) {
			// 如果是被拉黑状态
			List<String> blackList = EMContactManager.getInstance()
					.getBlackListUsernames();
			if (blackList.contains("e"
					+ jDataEntity.getAccount())) {
				String blackListedMsg = "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可";
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", blackListedMsg));
				return;
			}
			String alreadyFriendMsg = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					alreadyFriendMsg));
			return;
		}

		// Outside touches cannot close the dialog, so it stays up until one of the two
		// runOnUiThread callbacks dismisses it.
		progressDialog = new ProgressDialog(this);
		String sendingMsg = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingMsg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The chat SDK addContact call signals failure by throwing, so it runs off the UI thread,
		// and views are touched only inside runOnUiThread.
		new Thread(new Runnable() {
			public void run() {

				try {
					// The request reason is the JSON form of the sender's stored name, avatar URL
					// and the trimmed verification text typed by the user.
					ToInviteReson toInviteReson = new ToInviteReson();
					toInviteReson.name = preferences.getName();
					toInviteReson.headUrl = preferences.getHeadImgUrl();
					toInviteReson.message = verify_info;
					LogUtils.i("=================" + AbJsonUtil.toJson(toInviteReson));
					String reason = AbJsonUtil.toJson(toInviteReson);
					EMContactManager
							.getInstance()
							.addContact(
									"e"
											+ jDataEntity.getAccount(), reason);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							et_verify_info.setVisibility(View.GONE);
							bt_commit.setClickable(false);
							bt_commit.setEnabled(false);
							bt_commit.setTextColor(getResources().getColor(
									R.color.text_hint_color));
							tv_invite.setText(getResources().getString(
									R.string.invite_send));
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String failedMsg = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(), failedMsg,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void initData() {
	}

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void back(View v) {
		finish();
	}
}

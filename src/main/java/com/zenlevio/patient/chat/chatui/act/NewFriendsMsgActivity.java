/*
 * Lists the friend requests the chat service holds, one row per requesting name. Each row shows
 * the request's verify text and whether that name is now among the contacts. onResume rebuilds the
 * parallel names and reasons lists from the request map and reloads the contact names before
 * notifying the adapter, so each return to the screen shows the current state.
 */
package com.zenlevio.patient.chat.chatui.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.zenlevio.patient.R;
import com.zenlevio.patient.chat.chatui.entity.ToInviteReson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请与通知: the friend requests sent to doctors (EMContactManager.getRequests()), each with its
 * verify text and whether the doctor has accepted (is a contact now).
 */
public class NewFriendsMsgActivity extends BaseActivity {
	/**
	 * names and reasons are parallel lists: the same index holds one request's name and its
	 * reason.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> reasons = new ArrayList<String>();
	/**
	 * Replaced on each resume; getView treats null as no contacts.
	 */
	private List<String> contacts = new ArrayList<String>();
	private RequestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_friends_msg);
		((TextView) findViewById(R.id.title)).setText(R.string.newfriends_title);
		findViewById(R.id.title_liv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_newfriends);
		// Shown instead of the list when there are no requests.
		listView.setEmptyView(findViewById(R.id.tv_newfriends_empty));
		adapter = new RequestAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are cleared first so that resuming again does not duplicate rows.
		names.clear();
		reasons.clear();
		// Rows follow the iteration order of this map's entrySet.
		Map<String, String> requests = EMContactManager.getInstance().getRequests();
		for (Map.Entry<String, String> e : requests.entrySet()) {
			names.add(e.getKey());
			reasons.add(e.getValue());
		}
		contacts = EMContactManager.getInstance().getContactUserNames();
		adapter.notifyDataSetChanged();
	}

	/** The verify text of a request reason (ToInviteReson JSON), or the reason as it is. */
	private static String verifyText(String reason) {
		if (reason == null) {
			return "";
		}
		try {
			// For example, a reason {"message":"hi"} yields "hi". Text that fails to parse throws
			// and is returned unchanged, as is JSON without a message.
			ToInviteReson invite = new Gson().fromJson(reason, ToInviteReson.class);
			if (invite != null && invite.message != null) {
				return invite.message;
			}
		} catch (RuntimeException notJson) {
			// a plain text reason
		}
		return reason;
	}

	class RequestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(NewFriendsMsgActivity.this, R.layout.item_new_friends_msg, null);
			}
			// For example, "e123" is shown as account 123, while a name not starting with "e" is
			// shown whole.
			String name = names.get(position);
			// doctors' chat accounts are "e" + their account
			String account = name.startsWith("e") ? name.substring(1) : name;
			((TextView) convertView.findViewById(R.id.tv_newfriends_name))
					.setText(getString(R.string.newfriends_account) + account);
			((TextView) convertView.findViewById(R.id.tv_newfriends_reason))
					.setText(getString(R.string.newfriends_reason) + verifyText(reasons.get(position)));
			// A request counts as agreed once its name appears among the contact names.
			boolean agreed = contacts != null && contacts.contains(name);
			((TextView) convertView.findViewById(R.id.tv_newfriends_status))
					.setText(agreed ? R.string.newfriends_agreed : R.string.newfriends_waiting);
			return convertView;
		}
	}
}

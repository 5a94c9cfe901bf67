/*
 * Builds the doctor chat list from the chat SDK and the backend. refresh gathers conversation
 * partners and contacts whose names pass isDoctor, shows rows only for names whose card is already
 * in doctorInfo, and sends the rest to a two-step request chain. httpGetDoctorIds turns accounts
 * into doctor ids, and httpGetDoctors turns ids into cards, caches them and calls refresh again,
 * which then shows the new rows. The fetching flag, shared by both requests, the error listener
 * and answer, lets only one chain run at a time.
 */
package com.zenlevio.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.act.ChatActivity;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.chat.chatui.act.SearchContactAct;
import com.zenlevio.patient.chat.chatui.adapter.ContactAdapter;
import com.zenlevio.patient.chat.chatui.entity.DoctorEntity;
import com.zenlevio.patient.common.BaseFragment;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息 tab: the doctors the patient chats with (conversations and contacts of the chat service
 * whose name is "e" + a doctor account), newest conversation first, with unread counts; the
 * doctors' cards come from the backend. A header row opens SearchContactAct to add doctors.
 */
public class ContactlistFragment extends BaseFragment {
	/** Read once by ContactAdapter: this list object is kept and refilled, never replaced. */
	public List<EMConversation> conversationList = new ArrayList<EMConversation>();
	/**
	 * These are the rows of the list, rebuilt by refresh. Item clicks index into it by position,
	 * so it must keep the order the adapter shows.
	 */
	private final List<DoctorEntity> doctors = new ArrayList<DoctorEntity>();
	/** Backend cards by chat user name ("e" + account). */
	private final Map<String, JDataEntity> doctorInfo = new HashMap<String, JDataEntity>();
	/**
	 * Set when httpGetDoctorIds starts. It is cleared when no ids come back, when the card reply
	 * arrives, when a request fails, when building a request throws, or on a 108 answer. While it
	 * is set, newly unknown names are not requested.
	 */
	private boolean fetching;
	private ContactAdapter adapter;
	private TextView tv_empty;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = View.inflate(getActivity(), R.layout.fragment_contactlist, null);
		((TextView) view.findViewById(R.id.title)).setText(R.string.contactlist_title);
		view.findViewById(R.id.title_liv).setVisibility(View.GONE);
		ListView listView = (ListView) view.findViewById(R.id.lv_contactlist);
		tv_empty = (TextView) view.findViewById(R.id.tv_contactlist_empty);
		// The empty view appears whenever the adapter has no rows; refresh sets its text to either
		// the empty message or the login message.
		listView.setEmptyView(tv_empty);
		adapter = new ContactAdapter(mAct, doctors, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The backend card supplies the chat id, name and avatar for ChatActivity.
				// getAccount is the account without the "e" prefix, since only the doctorInfo key
				// adds it.
				JDataEntity doctor = doctors.get(position).getjDataEntity();
				Intent intent = new Intent(mAct, ChatActivity.class);
				intent.putExtra("userId", doctor.getAccount());
				intent.putExtra("userName", doctor.getDoctorName());
				intent.putExtra("getHeadImgUrl", doctor.getHeadImgUrl());
				// GRHeadUil carries the patient's own avatar URL from preferences.
				intent.putExtra("GRHeadUil", preferences.getHeadImgUrl());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.tv_contactlist_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.IsLogin) {
					startActivity(new Intent(mAct, SearchContactAct.class));
				} else {
					ToastUtils.showToast(mAct, "请先登录");
					startActivity(new Intent(mAct, LoginAct.class));
				}
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads every time the fragment starts, so conversations that changed while it was
		// hidden are re-sorted.
		refresh();
	}

	/**
	 * Reads the chat service again (conversations, contacts) and rebuilds the rows; doctors whose
	 * card is not known yet are asked from the backend.
	 */
	public void refresh() {
		// initView creates the adapter and tv_empty, so a call before then does nothing.
		if (adapter == null) {
			return;
		}
		// Emptied first so that a logged-out refresh leaves no conversations behind.
		conversationList.clear();
		List<DoctorEntity> rows = new ArrayList<DoctorEntity>();
		if (app.IsLogin) {
			// LinkedHashSet keeps conversation partners first, in conversation order, then
			// contacts, and drops names found in more than one source.
			Set<String> names = new LinkedHashSet<String>();
			List<EMConversation> conversations = new ArrayList<EMConversation>(
					EMChatManager.getInstance().getAllConversations().values());
			// Sorted by last message time, newest first. For example, times 100, 0 and 250 come
			// out in the order 250, 100, 0.
			Collections.sort(conversations, new Comparator<EMConversation>() {
				@Override
				public int compare(EMConversation a, EMConversation b) {
					return Long.compare(lastTime(b), lastTime(a));
				}
			});
			for (EMConversation c : conversations) {
				if (isDoctor(c.getUserName())) {
					conversationList.add(c);
					names.add(c.getUserName());
				}
			}
			names.addAll(EMContactManager.getInstance().getContactUserNames());
			// Contacts cached by the SDK helper add names the contact manager may not return; a
			// null map is skipped.
			Map<String, ?> contacts = ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
			if (contacts != null) {
				names.addAll(contacts.keySet());
			}
			List<String> unknown = new ArrayList<String>();
			for (String name : names) {
				if (!isDoctor(name)) {
					continue;
				}
				// A name gets a row only once its card is cached; uncached names appear only after
				// a fetch triggers a second refresh.
				JDataEntity info = doctorInfo.get(name);
				if (info == null) {
					// substring(1) strips the leading "e" to give the backend account. isDoctor
					// guarantees at least two characters, so "e1234" becomes "1234".
					unknown.add(name.substring(1));
				} else {
					rows.add(toDoctor(name, info));
				}
			}
			// The request runs even if a chain is already busy; httpGetDoctorIds then returns at
			// once, and the names stay uncached for a later refresh.
			if (!unknown.isEmpty()) {
				httpGetDoctorIds(unknown);
			}
			tv_empty.setText(R.string.contactlist_empty);
		} else {
			tv_empty.setText(R.string.contactlist_login);
		}
		doctors.clear();
		doctors.addAll(rows);
		// The rows are replaced in full, so a doctor whose card is still missing is absent rather
		// than shown half-filled.
		adapter.replaceAll(doctors);
		// This lets the activity recount unread messages so its label matches the rows just built.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).updateUnreadLabel();
		}
	}

	private static boolean isDoctor(String chatName) {
		// A chat name counts as a doctor when it starts with "e" and has at least one more
		// character, so "e" alone is rejected.
		return chatName != null && chatName.length() > 1 && chatName.startsWith("e");
	}

	private static long lastTime(EMConversation c) {
		// The last message is read only when there are messages, so empty conversations sort as
		// time 0, at the end.
		return c.getMsgCount() == 0 ? 0 : c.getLastMessage().getMsgTime();
	}

	private static DoctorEntity toDoctor(String chatName, JDataEntity info) {
		DoctorEntity doctor = new DoctorEntity(chatName);
		// ContactAdapter matches the conversation by this name
		doctor.setAccount(chatName);
		doctor.setId(info.getId());
		doctor.setDoctorName(info.getDoctorName());
		// A null avatar URL becomes an empty string before it reaches the adapter.
		doctor.setHeadImgUrl(info.getHeadImgUrl() == null ? "" : info.getHeadImgUrl());
		doctor.setjDataEntity(info);
		return doctor;
	}

	/** Doctor ids of the accounts (common/account/id), then their cards. */
	private void httpGetDoctorIds(List<String> accounts) {
		// Only one lookup chain runs at a time. Names skipped here stay uncached, so a later
		// refresh asks for them again.
		if (fetching) {
			return;
		}
		fetching = true;
		String url = "https://203.0.113.10/DOnline/mobile/common/account/id";
		try {
			JSONObject d_params = new JSONObject();
			// The request body is accountType plus an array of {account} objects, wrapped with the
			// user by Submit.postSubmit.
			d_params.put("accountType", "2");
			JSONArray array = new JSONArray();
			for (String account : accounts) {
				array.put(new JSONObject().put("account", account));
			}
			d_params.put("accounts", array);
			post(url, Submit.postSubmit(user, d_params), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					List<JDataEntity> jData = answer(json);
					List<String> ids = new ArrayList<String>();
					if (jData != null) {
						for (JDataEntity doctor : jData) {
							if (doctor != null && doctor.getId() != null) {
								ids.add(doctor.getId());
							}
						}
					}
					// No ids ends the chain, so the flag is released here; otherwise it stays set
					// until httpGetDoctors finishes.
					if (ids.isEmpty()) {
						fetching = false;
					} else {
						httpGetDoctors(ids);
					}
				}
			});
		} catch (Exception e) {
			// Failures while building or queuing the request release the flag, so a later refresh
			// can retry.
			fetching = false;
			Lg.e("ContactlistFragment", "httpGetDoctorIds " + e);
		}
	}

	/** The doctors' cards by id (patient/friends/doctor/list, findType "1"). */
	private void httpGetDoctors(List<String> ids) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/friends/doctor/list";
		try {
			JSONObject d_params = new JSONObject();
			d_params.put("findType", "1");
			d_params.put("doctorName", "");
			JSONArray array = new JSONArray();
			for (String id : ids) {
				array.put(new JSONObject().put("id", id));
			}
			d_params.put("ids", array);
			post(url, Submit.postSubmit(user, d_params), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					// The flag is released on any reply, whether or not it carried cards.
					fetching = false;
					List<JDataEntity> jData = answer(json);
					boolean added = false;
					if (jData != null) {
						for (JDataEntity doctor : jData) {
							if (doctor != null && doctor.getAccount() != null) {
								// Cards are cached under "e" + account, matching the chat names
								// that refresh looks up.
								doctorInfo.put("e" + doctor.getAccount(), doctor);
								added = true;
							}
						}
					}
					// refresh runs only when something new was cached, so an empty reply does not
					// start another lookup for the same names, and only while the fragment is
					// still attached.
					if (added && isAdded()) {
						refresh();
					}
				}
			});
		} catch (Exception e) {
			fetching = false;
			Lg.e("ContactlistFragment", "httpGetDoctors " + e);
		}
	}

	private void post(String url, String content, Response.Listener<JSONObject> listener) {
		JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any network error ends the chain, whichever of the two requests failed.
						fetching = false;
					}
				});
		// Volley's DefaultRetryPolicy with a 20-second timeout, one retry and a backoff multiplier
		// of 1.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		RequestManager.getRequestQueue().add(request);
	}

	/** JData of an 888 answer; null otherwise (108: the stored login is wrong). */
	private List<JDataEntity> answer(JSONObject json) {
		JEntity jEntity = mGsonUtils.jsonToObject(json.toString(), JEntity.class);
		// A missing entity or JInfo yields an empty code, which matches neither branch and returns
		// null.
		String infoCode = jEntity == null || jEntity.getJInfo() == null ? "" : jEntity.getJInfo().getInfoCode();
		if ("888".equals(infoCode)) {
			return jEntity.getJData();
		}
		// Acts only while logged in, so several 108 replies in a row show the toast and clear
		// preferences just once.
		if ("108".equals(infoCode) && app.IsLogin) {
			fetching = false;
			ToastUtils.showToast(mAct, "账号或密码错误");
			preferences.clear();
			app.IsLogin = false;
		}
		return null;
	}
}

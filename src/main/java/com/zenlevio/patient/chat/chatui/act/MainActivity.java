package com.zenlevio.patient.chat.chatui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.zenlevio.patient.R;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.domain.User;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.fragment.ContactlistFragment;
import com.zenlevio.patient.fragment.ExpertsFragment;
import com.zenlevio.patient.fragment.MainFragment;
import com.zenlevio.patient.fragment.MyFragment;
import com.zenlevio.patient.fragment.OrderFragment;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.ToolMD5;
import com.zenlevio.patient.utils.sys.ToastUtils;

/**
 * 主界面 (launcher, singleTask): the tabs 首页 / 专家 / 消息 / 订单 / 我的. Each tab's fragment is
 * added once to one container, the first time it is chosen, and then switched with hide/show.
 */
public class MainActivity extends BaseAct implements View.OnClickListener {
	private static final String[] TAGS = { "tab_main", "tab_experts", "tab_chat", "tab_order", "tab_my" };
	private static final String KEY_TAB = "current_tab";
	private final Fragment[] fragments = new Fragment[TAGS.length];
	private TextView[] tabs;
	private TextView tv_main_unread;
	private int currentTab = -1;
	private long lastBackTime;
	/** Messages and unread messages of all conversations at the last look. */
	private int chatState = -1;
	private final Handler handler = new Handler();
	/** Picks up messages that arrive while this screen is shown. */
	private final Runnable chatWatch = new Runnable() {
		@Override
		public void run() {
			if (chatState() != chatState) {
				updateUnreadLabel();
				if (fragments[2] != null && fragments[2].isAdded()) {
					((ContactlistFragment) fragments[2]).refresh();
				}
			}
			handler.postDelayed(this, 3000);
		}
	};

	/** A doctor agreed to a friend request: one more notice for 申请与通知, and the contact on the 消息 tab. */
	private final EMContactListener contactListener = new EMContactListener() {
		@Override
		public void onContactAgreed(String username) {
			User notices = ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends");
			if (notices != null) {
				notices.setUnreadMsgCount(notices.getUnreadMsgCount() + 1);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fragments[2] != null && fragments[2].isAdded()) {
						((ContactlistFragment) fragments[2]).refresh();
					}
				}
			});
		}
	};

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_main_tabs);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_home),
				(TextView) findViewById(R.id.tv_tab_experts), (TextView) findViewById(R.id.tv_tab_chat),
				(TextView) findViewById(R.id.tv_tab_order), (TextView) findViewById(R.id.tv_tab_my) };
		tv_main_unread = (TextView) findViewById(R.id.tv_main_unread);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// after a restart the fragment manager has brought the added tabs back
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAGS.length; i++) {
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
		}
		showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB, 0));
		EMContactManager.getInstance().setContactListener(contactListener);
		chatLogin();
	}

	@Override
	public void initData() {
		updateUnreadLabel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(chatWatch, 3000);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(chatWatch);
		super.onPause();
	}

	private int chatState() {
		int state = 0;
		if (app.IsLogin) {
			for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
				state += c.getMsgCount() * 1000 + c.getUnreadMsgCount();
			}
		}
		return state;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// LoginAct opens this screen again after a login: log in to chat with the new account
		setIntent(intent);
		chatLogin();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TAB, currentTab);
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new MainFragment();
		case 1:
			return ExpertsFragment.newInstance();
		case 2:
			return new ContactlistFragment();
		case 3:
			return OrderFragment.newInstance();
		default:
			return MyFragment.newInstance();
		}
	}

	/** Shows tab index (0..4), adding its fragment the first time, and hides the others. */
	public void showTab(int index) {
		if (index < 0 || index >= TAGS.length || index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			if (i != index && fragments[i] != null && !fragments[i].isHidden()) {
				ft.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.fl_main_content, fragments[index], TAGS[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.cambridgeblue : R.color.text_sub));
		}
		if (index == 2 && fragments[2].isAdded()) {
			((ContactlistFragment) fragments[2]).refresh();
		}
		updateUnreadLabel();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	/** Badge on the 消息 tab: unread chat messages of all conversations. */
	public void updateUnreadLabel() {
		chatState = chatState();
		int count = 0;
		if (app.IsLogin) {
			for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		if (count > 0) {
			tv_main_unread.setText(count > 99 ? "99+" : String.valueOf(count));
			tv_main_unread.setVisibility(View.VISIBLE);
		} else {
			tv_main_unread.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With a stored login but no chat session (the app was started again), logs in to the chat
	 * service as LoginAct does: the mobile and the MD5 of the password.
	 */
	private void chatLogin() {
		if (!app.IsLogin || EMChatManager.getInstance().isLoggedIn()) {
			return;
		}
		final String name = preferences.getMobile();
		final String pwd = new ToolMD5().getMD5ofStr(preferences.getPasswd());
		EMChatManager.getInstance().login(name, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				app.setUserName(name);
				app.setPassword(pwd);
				EMChatManager.getInstance().loadAllConversations();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUnreadLabel();
						if (fragments[2] != null && fragments[2].isAdded()) {
							((ContactlistFragment) fragments[2]).refresh();
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Lg.e("MainActivity", "chat login " + code + " " + message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// results of a fragment's own requests are routed to it by FragmentActivity
		super.onActivityResult(requestCode, resultCode, data);
		// requests started on this activity (e.g. the camera of PortraitDialog) go to the shown tab
		if ((requestCode >> 16) == 0 && currentTab >= 0 && fragments[currentTab] != null) {
			fragments[currentTab].onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				ToastUtils.showToast(this, getString(R.string.main_exit_tip));
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.zenlevio.patient;

import static com.zenlevio.patient.ChatJobsTest.chatIn;
import static com.zenlevio.patient.ChatJobsTest.conversations;
import static com.zenlevio.patient.ChatJobsTest.fromDoctor;
import static com.zenlevio.patient.ChatJobsTest.next;
import static com.zenlevio.patient.ChatJobsTest.patient;
import static com.zenlevio.patient.ChatJobsTest.search;
import static com.zenlevio.patient.ChatJobsTest.tapRow;
import static com.zenlevio.patient.ChatJobsTest.text;
import static com.zenlevio.patient.ChatJobsTest.texts;
import static com.zenlevio.patient.ChatJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.chat.chatui.act.AddContactAct;
import com.zenlevio.patient.chat.chatui.act.AlertDialog;
import com.zenlevio.patient.chat.chatui.act.ChatActivity;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.chat.chatui.act.SearchContactAct;
import com.zenlevio.patient.chat.chatui.act.ShowNormalFileActivity;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.TextUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The rules and error paths of the chat, contact and scan jobs. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	BackendServer server;

	@Before
	public void start() {
		server = Backend.start();
		EMChatManager.reset();
	}

	/**
	 * Waits up to 10 s for the toast, then asserts anyway, so a mismatch reports the expected text
	 * against the latest toast instead of a bare false.
	 */
	static void assertToast(String expected) {
		Backend.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** The screen opened the chat AlertDialog, which shows msg. */
	static void assertAlert(android.app.Activity a, String msg) {
		// This AlertDialog is an activity, so it is opened from the Intent the screen started and
		// its message view is read.
		assertEquals(msg, text(Backend.open(AlertDialog.class, next(a, AlertDialog.class)), R.id.tv_chatalert_msg));
	}

	@Test
	public void searchRefusesAnEmptyNameAndEndsOnNoMatchOrNoServer() throws Exception {
		String mobile = patient();
		SearchContactAct s = Backend.open(SearchContactAct.class);
		// With rows 0, search skips the name check and only waits for an empty list before the
		// alert is checked.
		search(s, "", 0);
		assertAlert(s, "请输入要查找的医生姓名");

		ListView list = search(s, "张伟", 1);
		// Nothing listens at the server address inside this block. Backend points the app back at
		// the backend in a finally, even if an assertion fails.
		Backend.serverDown(() -> {
			s.findViewById(R.id.search).performClick();
			// The latest dialog is the progress dialog the search click showed; waiting for it to
			// close means the failed request has been handled.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(Backend.idleUntil(() -> !progress.isShowing()));
			assertToast("服务器连接异常");
			tapRow(list, 0); // the doctor found before is still listed
			assertEquals("张伟", ((JDataEntity) next(s, AddContactAct.class).getSerializableExtra("friend_data")).getDoctorName());
			ShadowToast.reset();
			// Opening with a "result" extra makes the screen look up that doctor at start, as
			// after a scan.
			Backend.open(SearchContactAct.class, new Intent(RuntimeEnvironment.getApplication(), SearchContactAct.class).putExtra("result", "doc1003"));
			assertToast("服务器连接异常"); // a scanned code's doctor could not be looked up
		});

		type(s, R.id.edit_note, "不存在的医生");
		s.findViewById(R.id.search).performClick();
		assertToast("没有这个医生");
		// A no-match answer empties the list instead of keeping the rows of the earlier search.
		assertEquals(0, list.getAdapter().getCount()); // no rows left from the search before

		// Stores "changed1" while the account's password is still "abc123", so the lookup made at
		// start is refused.
		Backend.signIn(mobile, "changed1"); // a stored login the server no longer accepts
		Intent scanned = new Intent(RuntimeEnvironment.getApplication(), SearchContactAct.class).putExtra("result", "doc1003");
		Backend.open(SearchContactAct.class, scanned);
		assertToast("账号或密码错误");
		// After the refusal, the stored mobile is cleared from the preferences.
		assertTrue(TextUtil.isNull(new MyPreferences(RuntimeEnvironment.getApplication()).getMobile()));
	}

	static AddContactAct addScreen(String name) {
		SearchContactAct s = Backend.open(SearchContactAct.class);
		tapRow(search(s, name, 1), 0);
		return Backend.open(AddContactAct.class, next(s, AddContactAct.class));
	}

	@Test
	public void addRefusesAContactOrBlacklistedDoctorAndReportsAFailedRequest() throws Exception {
		chatIn(patient());
		// edoc1001 becomes a plain contact, and edoc1002 becomes a contact that is also
		// blacklisted.
		EMContactManager.getInstance().contactAgreed("edoc1001");
		EMContactManager.getInstance().contactAgreed("edoc1002");
		EMContactManager.getInstance().addUserToBlackList("edoc1002", true);

		AddContactAct a = addScreen("王建国");
		assertAlert(a, "此用户已是你的好友");
		assertFalse(a.findViewById(R.id.bt_commit).isEnabled());
		assertEquals("该用户已是你的好友，无需重复添加 ", text(a, R.id.tv_invite));

		a = addScreen("李秀英");
		assertAlert(a, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
		// Calls the button's handler directly; it shows the same blacklist alert a second time.
		a.addContact(a.findViewById(R.id.bt_commit));
		assertAlert(a, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");

		a = addScreen("张伟");
		// Logging out after the screen opened makes the request fail on send. The button is
		// enabled again for a retry, and no request is kept.
		EMChatManager.getInstance().logout(null); // the chat session ended
		a.findViewById(R.id.bt_commit).performClick();
		assertToast("添加好友请求发送失败");
		assertTrue(a.findViewById(R.id.bt_commit).isEnabled());
		assertTrue(EMContactManager.getInstance().getRequests().isEmpty());
	}

	@Test
	public void chatRefusesEmptyTextMarksFailedSendsAndPicksUpNewMessages() throws Exception {
		String mobile = patient();
		chatIn(mobile);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "doc1001");
		ChatActivity chat = Backend.open(ChatActivity.class, i);
		// With no "userName" extra, the title falls back to the userId.
		assertEquals("doc1001", text(chat, R.id.title)); // no name given
		// Spaces alone count as empty, so nothing is added to the conversation.
		type(chat, R.id.et_chat_input, "  ");
		chat.findViewById(R.id.bt_chat_send).performClick();
		assertToast("不能发送空消息");
		assertEquals(0, EMChatManager.getInstance().getConversation("edoc1001").getMsgCount());

		fromDoctor("edoc1001", "在吗"); // arrives while the chat is shown
		// Moves the main looper 3 s of simulated time forward, so anything scheduled within that
		// span runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ListView msgs = chat.findViewById(R.id.lv_chat_messages);
		assertEquals("[在吗]", texts(msgs, R.id.tv_chat_received, 1).toString());
		// The message arrived while the chat was shown, so it is not counted as unread.
		assertEquals(0, EMChatManager.getInstance().getConversation("edoc1001").getUnreadMsgCount());

		// After the logout the send fails, but the message is still listed with its state view
		// visible.
		EMChatManager.getInstance().logout(null);
		type(chat, R.id.et_chat_input, "在的");
		chat.findViewById(R.id.bt_chat_send).performClick();
		assertToast("消息发送失败");
		assertTrue(Backend.idleUntil(() -> msgs.getAdapter().getCount() == 2));
		View row = msgs.getAdapter().getView(1, null, msgs);
		assertEquals("在的", ((TextView) row.findViewById(R.id.tv_chat_sent)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_chat_state).getVisibility());
	}

	@Test
	public void conversationsNeedALoginAndFollowNewMessages() throws Exception {
		// Opened before any patient exists, so there is no stored login.
		MainActivity out = Backend.open(MainActivity.class);
		conversations(out);
		assertEquals("登录后可以和医生在线聊天", text(out, R.id.tv_contactlist_empty));
		out.findViewById(R.id.tv_contactlist_add).performClick();
		assertToast("请先登录");
		next(out, LoginAct.class);

		patient();
		MainActivity main = Backend.open(MainActivity.class);
		ListView list = conversations(main);
		// A contact with no messages is listed after the conversations, with no badge ("-").
		EMContactManager.getInstance().contactAgreed("edoc1003"); // a contact with no conversation yet
		fromDoctor("edoc1001", "您好"); // arrives while the list is shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[王建国, 张伟]", texts(list, R.id.name, 2).toString());
		assertEquals("[1, -]", texts(list, R.id.unread_msg_number, 2).toString());
		assertEquals("1", text(main, R.id.tv_main_unread));
		main.findViewById(R.id.tv_contactlist_add).performClick();
		next(main, SearchContactAct.class);
	}

	@Test
	public void scrolledInDoctorsWithoutAConversationShowNoOtherDoctorsMessage() throws Exception {
		chatIn(patient());
		// Doctors 1 to 4 each send a message and doctors 5 to 8 are only contacts, giving 8 rows.
		for (int i = 1; i <= 8; i++) {
			if (i <= 4) fromDoctor("edoc100" + i, "消息" + i);
			else EMContactManager.getInstance().contactAgreed("edoc100" + i);
		}
		EMChatManager.getInstance().logout(null);
		ListView list = conversations(Backend.open(MainActivity.class));
		texts(list, R.id.name, 8);
		// the user scrolls: the top row (a conversation) leaves and is reused for the last doctor
		View last = list.getAdapter().getView(7, list.getAdapter().getView(0, null, list), list);
		assertEquals("周洁", ((TextView) last.findViewById(R.id.name)).getText().toString());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.unread_msg_number).getVisibility());
		assertEquals("", ((TextView) last.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aPlaceSentByADoctorIsListedAsHisLastMessage() throws Exception {
		chatIn(patient());
		EMMessage m = EMMessage.createReceivedMessage(EMMessage.Type.LOCATION);
		m.addBody(new LocationMessageBody("协和医院", 39.91, 116.41));
		m.setFrom("edoc1001");
		EMChatManager.getInstance().receiveMessage(m);
		EMChatManager.getInstance().logout(null);
		ListView list = conversations(Backend.open(MainActivity.class));
		// The location message is listed with the "[图片]" text.
		assertEquals("[[图片]]", texts(list, R.id.message, 1).toString());
	}

	@Test
	public void aFileThatCannotBeFetchedIsReportedAndLeftOut() throws Exception {
		chatIn(patient());
		// The test expects the backend to have no file at this path.
		File local = ChatJobsTest.fileFromDoctor(server.url() + "/files/none.pdf", "报告.pdf");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "doc1001");
		ChatActivity chat = Backend.open(ChatActivity.class, i);
		tapRow(chat.findViewById(R.id.lv_chat_messages), 0);
		ShowNormalFileActivity show = Backend.open(ShowNormalFileActivity.class, next(chat, ShowNormalFileActivity.class));
		// The viewer screen finishes with a "下载文件失败" toast, leaves no local file behind and starts
		// no viewer.
		assertTrue(Backend.idleUntil(show::isFinishing));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载文件失败"));
		assertFalse(local.exists());
		assertEquals(null, shadowOf(show).getNextStartedActivity());
	}
}

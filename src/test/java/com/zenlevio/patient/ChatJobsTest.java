package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenlevio.patient.act.main.MipcaActivityCapture;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.chat.chatui.act.AddContactAct;
import com.zenlevio.patient.chat.chatui.act.ChatActivity;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.chat.chatui.act.NewFriendsMsgActivity;
import com.zenlevio.patient.chat.chatui.act.SearchContactAct;
import com.zenlevio.patient.chat.chatui.act.ShowNormalFileActivity;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.ToolMD5;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** Chat, contacts and scan, one test per job, through the chat stand-in and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Mixed into each generated mobile so that patients made within the same microsecond still
	 * differ. It is only ever incremented, across every test in the run.
	 */
	private static int seq;
	BackendServer server;

	@Before
	public void start() {
		server = Backend.start();
		EMChatManager.reset();
	}

	// ---- shared steps (ChatRulesTest uses them too) ----

	/** A fresh signed-in patient with a chat account (mobile / MD5 of the password, as RegisterAct makes it). */
	static String patient() throws Exception {
		// Builds an 11-digit mobile: "139" plus eight digits taken from the current microseconds
		// plus 7717 per call, mod 10^8 and zero-padded. For example, a sum ending in 1234 gives
		// "13900001234".
		String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + 7717L * ++seq) % 100000000L);
		Backend.register(mobile, "abc123");
		// The chat account's password is the MD5 digest of "abc123", the same digest that chatIn
		// logs in with.
		EMChatManager.getInstance().createAccountOnServer(mobile, new ToolMD5().getMD5ofStr("abc123"));
		return mobile;
	}

	/** Signs the patient in to chat as LoginAct does after its 888. */
	static void chatIn(String mobile) {
		// The success callback does what LoginAct does: it sets the app's user name and loads all
		// conversations, so the test sees the state a real chat login leaves.
		EMChatManager.getInstance().login(mobile, new ToolMD5().getMD5ofStr("abc123"), new EMCallBack() {
			public void onSuccess() {
				MyApp.getInstance().setUserName(mobile);
				EMChatManager.getInstance().loadAllConversations();
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
				// Turns a failed chat login into a failed test instead of letting it pass
				// unnoticed.
				throw new AssertionError(message);
			}
		});
	}

	/** The chat service delivers a doctor's text to the signed-in patient. */
	static void fromDoctor(String chatUser, String text) throws InterruptedException {
		// Chat user ids here carry a leading "e" compared with the doctor ids the screens put in
		// intents, for example edoc1001 versus doc1001, as the assertions below show.
		EMMessage m = EMMessage.createReceivedMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(chatUser);
		EMChatManager.getInstance().receiveMessage(m);
		// Gives each message its own timestamp, so ordering by latest message is fixed. Without
		// the sleep, two messages could share a time and the list order could vary.
		Thread.sleep(3); // distinct message times
	}

	/** Texts of view id in each row ("-" when not shown), once the list has n rows. */
	static List<String> texts(ListView list, int id, int n) {
		// Waits up to Backend.idleUntil's 10 s for exactly n rows, so a list with more rows fails
		// too. Rows are built with getView and a null convertView, so each read inflates a fresh
		// row. A hidden view reads as "-", so "[1, -]" means the second row shows no unread badge.
		assertTrue(Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n));
		List<String> out = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-");
		}
		return out;
	}

	/**
	 * Unlike Backend.tapRow, this neither waits nor checks the row count. Callers first make sure
	 * the rows exist, through texts() or search().
	 */
	static void tapRow(ListView list, int n) {
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Takes the next started Intent off the activity's shadow queue, so each started screen is
	 * checked once. If nothing was started, the method fails on the null Intent.
	 */
	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** MainActivity (it signs the stored login in to chat) on its 消息 tab: the conversations list. */
	static ListView conversations(MainActivity main) {
		// The list may not exist the moment the tab is tapped, so the code waits for
		// lv_contactlist before returning it.
		main.findViewById(R.id.tv_tab_chat).performClick();
		assertTrue(Backend.idleUntil(() -> main.findViewById(R.id.lv_contactlist) != null));
		return main.findViewById(R.id.lv_contactlist);
	}

	/** SearchContactAct after a search by name, with its result rows. */
	static ListView search(SearchContactAct s, String name, int rows) {
		// Waits until the row count matches and, when rows > 0, until row 0's name starts with the
		// searched name. For example, after "王" returns one row, a search for "李秀" expecting one
		// row would pass on the count alone and return the old list. A name shorter than the query
		// makes substring throw, which idleUntil treats as not yet.
		type(s, R.id.edit_note, name);
		s.findViewById(R.id.search).performClick();
		ListView list = s.findViewById(R.id.list_doctor_search);
		assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == rows
				&& (rows == 0 || name.equals(text(list, 0).substring(0, name.length())))));
		return list;
	}

	private static String text(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_doctorname)).getText().toString();
	}

	// ---- jobs ----

	@Test
	public void conversationsListDoctorsWithUnreadAndLastMessage() throws Exception {
		String mobile = patient();
		chatIn(mobile);
		fromDoctor("edoc1001", "您好");
		fromDoctor("edoc1001", "请按时服药");
		fromDoctor("edoc1002", "复查结果正常");
		// Signing out here means the conversations are loaded by MainActivity's own sign-in of the
		// stored login.
		EMChatManager.getInstance().logout(null);
		MainActivity main = Backend.open(MainActivity.class);
		ListView list = conversations(main);
		// The edoc1002 message was sent last, so 李秀英 is listed first. The unread counts of 1 and 2
		// add up to the "3" on the main tab badge.
		assertEquals("[李秀英, 王建国]", texts(list, R.id.name, 2).toString());
		assertEquals("[1, 2]", texts(list, R.id.unread_msg_number, 2).toString());
		assertEquals("[复查结果正常, 请按时服药]", texts(list, R.id.message, 2).toString());
		assertTrue(texts(list, R.id.time, 2).get(1).matches("\\d\\d:\\d\\d"));
		assertEquals("3", text(main, R.id.tv_main_unread));

		// Uses the on-screen child row, not a fresh getView row, so the avatar click goes through
		// the view the list actually shows. Tapping the avatar opens the doctor's card, while
		// tapping the row opens the chat.
		list.getChildAt(1).findViewById(R.id.avatar).performClick();
		Intent card = next(main, TelephoneDoctorDetailsAct.class);
		assertEquals("doc1", ((JDataEntity) card.getSerializableExtra("telephonecounselingJdata")).getId());
		tapRow(list, 1);
		Intent open = next(main, ChatActivity.class);
		assertEquals("doc1001", open.getStringExtra("userId"));
		assertEquals("王建国", open.getStringExtra("userName"));
		ChatActivity chat = Backend.open(ChatActivity.class, open);
		assertEquals("王建国", text(chat, R.id.title));
		assertEquals("[您好, 请按时服药]", texts(chat.findViewById(R.id.lv_chat_messages), R.id.tv_chat_received, 2).toString());
		// Opening the chat marked the conversation read: its unread count drops from 2 to 0.
		assertEquals(0, EMChatManager.getInstance().getConversation("edoc1001").getUnreadMsgCount());
	}

	@Test
	public void chatWithADoctorSendsTextAndShowsTheReplyAsUnread() throws Exception {
		patient();
		MainActivity main = Backend.open(MainActivity.class);
		EMContactManager.getInstance().contactAgreed("edoc1006"); // the doctor accepted earlier
		TelephoneCounSelingAct doctors = Backend.open(TelephoneCounSelingAct.class);
		// Backend.tapRow is used here because this doctor list needs waiting for its rows.
		Backend.tapRow(doctors.findViewById(R.id.lv_docterlist), 1);
		TelephoneDoctorDetailsAct d = Backend.open(TelephoneDoctorDetailsAct.class, next(doctors, TelephoneDoctorDetailsAct.class));
		d.findViewById(R.id.ll_online).performClick();
		// The controller is kept so the chat can be paused and stopped below, leaving the screen
		// before the doctor's reply arrives.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, next(d, ChatActivity.class)).setup();
		ChatActivity chat = c.get();
		assertEquals("赵敏", text(chat, R.id.title));
		type(chat, R.id.et_chat_input, "赵医生您好");
		chat.findViewById(R.id.bt_chat_send).performClick();
		type(chat, R.id.et_chat_input, "我想预约复诊");
		chat.findViewById(R.id.bt_chat_send).performClick();
		ListView msgs = chat.findViewById(R.id.lv_chat_messages);
		assertEquals("[赵医生您好, 我想预约复诊]", texts(msgs, R.id.tv_chat_sent, 2).toString());
		// The state view stays hidden on both rows after successful sends; ChatRulesTest shows it
		// after a failed send.
		assertEquals("[-, -]", texts(msgs, R.id.tv_chat_state, 2).toString());
		assertEquals("", text(chat, R.id.et_chat_input));
		assertEquals(2, EMChatManager.getInstance().getConversation("edoc1006").getMsgCount());
		// With the chat stopped, the reply that follows counts as unread on the conversations tab.
		c.pause().stop();

		fromDoctor("edoc1006", "好的，明天上午来");
		ListView list = conversations(main);
		assertEquals("[赵敏]", texts(list, R.id.name, 1).toString());
		assertEquals("[1]", texts(list, R.id.unread_msg_number, 1).toString());
		assertEquals("[好的，明天上午来]", texts(list, R.id.message, 1).toString());
	}

	@Test
	public void findDoctorsByNameAndOpenOne() throws Exception {
		patient();
		SearchContactAct s = Backend.open(SearchContactAct.class);
		ListView list = search(s, "王", 1);
		assertEquals("[主任医师]", texts(list, R.id.tv_doctorlevel, 1).toString());
		list = search(s, "李秀", 1);
		assertEquals("[李秀英]", texts(list, R.id.tv_doctorname, 1).toString());
		assertTrue(texts(list, R.id.tv_timeLong, 1).get(0).endsWith("分钟"));
		tapRow(list, 0);
		Intent add = next(s, AddContactAct.class);
		// The tapped row's doctor goes to AddContactAct as a JDataEntity under "friend_data".
		assertEquals("doc1002", ((JDataEntity) add.getSerializableExtra("friend_data")).getAccount());
		AddContactAct a = Backend.open(AddContactAct.class, add);
		assertTrue(text(a, R.id.tv_doctor_memo).startsWith("李秀英"));
	}

	@Test
	public void addADoctorSendsAFriendRequest() throws Exception {
		chatIn(patient());
		SearchContactAct s = Backend.open(SearchContactAct.class);
		tapRow(search(s, "刘洋", 1), 0);
		AddContactAct a = Backend.open(AddContactAct.class, next(s, AddContactAct.class));
		type(a, R.id.et_verify_info, "我是您的病人");
		a.findViewById(R.id.bt_commit).performClick();
		assertTrue(Backend.idleUntil(() -> a.getString(R.string.invite_send).equals(text(a, R.id.tv_invite))));
		assertFalse(a.findViewById(R.id.bt_commit).isEnabled());
		assertTrue(EMContactManager.getInstance().getRequests().get("edoc1005").contains("我是您的病人"));
	}

	@Test
	public void newFriendNoticesListTheRequests() throws Exception {
		// AccountJobsTest.logIn signs in to chat as well, so no separate chatIn call is needed.
		MainActivity main = AccountJobsTest.logIn(patient(), "abc123"); // LoginAct also signs in to chat
		ListView contacts = conversations(main);
		// The second argument is the request's reason as JSON; its message becomes the "验证信息" text
		// checked below.
		EMContactManager.getInstance().addContact("edoc1003", "{\"name\":\"\",\"message\":\"请加我\"}");
		EMContactManager.getInstance().addContact("edoc1004", "{\"name\":\"\",\"message\":\"复诊咨询\"}");
		EMContactManager.getInstance().contactAgreed("edoc1004");
		// Only the accepted doctor, 陈静, appears on the already open tab; the still-pending request
		// adds no row.
		assertEquals("[陈静]", texts(contacts, R.id.name, 1).toString()); // on the open tab
		SearchContactAct s = Backend.open(SearchContactAct.class);
		// The notice badge reads 1, and tapping the notices entry resets the unread count to 0.
		assertEquals("1", text(s, R.id.unread_address_number));
		s.findViewById(R.id.rl_application_and_notify).performClick();
		assertEquals(0, s.getUnreadAddressCountTotal());
		NewFriendsMsgActivity n = Backend.open(NewFriendsMsgActivity.class, next(s, NewFriendsMsgActivity.class));
		ListView list = n.findViewById(R.id.lv_newfriends);
		assertEquals("[医生账号：doc1003, 医生账号：doc1004]", texts(list, R.id.tv_newfriends_name, 2).toString());
		assertEquals("[验证信息：请加我, 验证信息：复诊咨询]", texts(list, R.id.tv_newfriends_reason, 2).toString());
		// Each request shows its own status: pending for edoc1003, accepted for edoc1004.
		assertEquals("[等待验证, 已同意]", texts(list, R.id.tv_newfriends_status, 2).toString());
	}

	/** A file message from the doctor, its remote file at url. */
	static File fileFromDoctor(String url, String name) throws Exception {
		// Only a path under the app's files dir; nothing is written here. The test expects
		// ShowNormalFileActivity to download the remote file to it.
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat/" + name);
		EMMessage m = EMMessage.createReceivedMessage(EMMessage.Type.FILE);
		m.addBody(new FileMessageBody(name, local.getPath(), url, "s3cret"));
		m.setFrom("edoc1001");
		EMChatManager.getInstance().receiveMessage(m);
		return local;
	}

	@Test
	public void openAReceivedFile() throws Exception {
		chatIn(patient());
		fromDoctor("edoc1001", "检查单发您了");
		File local = fileFromDoctor(server.url() + "/img/doctor/doc1.png", "检查单.png");
		Intent i = new Intent().putExtra("userId", "doc1001").putExtra("userName", "王建国");
		ChatActivity chat = Backend.open(ChatActivity.class, i.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class));
		ListView msgs = chat.findViewById(R.id.lv_chat_messages);
		assertEquals("[检查单发您了, [文件]检查单.png]", texts(msgs, R.id.tv_chat_received, 2).toString());
		// Row 1 is the file message, shown as "[文件]" plus its name.
		tapRow(msgs, 1);
		ShowNormalFileActivity show = Backend.open(ShowNormalFileActivity.class, next(chat, ShowNormalFileActivity.class));
		// The activity finishes once the file is handled, then hands it to a viewer through an
		// ACTION_VIEW Intent with a file Uri and type image/png.
		assertTrue(Backend.idleUntil(show::isFinishing));
		Intent view = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("image/png", view.getType());
		byte[] png = Files.readAllBytes(local.toPath());
		// Bytes 1 to 3 of a PNG signature spell "PNG", so the downloaded bytes are the image
		// itself and not an error body.
		assertEquals("PNG", new String(png, 1, 3));
	}

	@Test
	public void scanADoctorsCodeAndFindTheDoctor() throws Exception {
		patient();
		MainActivity main = Backend.open(MainActivity.class);
		main.findViewById(R.id.iv_saoyisao).performClick();
		MipcaActivityCapture capture = Backend.open(MipcaActivityCapture.class, next(main, MipcaActivityCapture.class));
		// The capture screen's camera is read by reflection so that preview frames can be pushed
		// through its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame of the NV21 size w*h*3/2 holds no code, so nothing is started.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // nothing in view yet
		assertEquals(null, shadowOf(capture).getNextStartedActivity());
		// A frame with a QR code of "edoc1004" makes the capture start SearchContactAct with that
		// text under "result", and then finish.
		shadowOf(camera).invokePreviewCallback(nv21("edoc1004", size.width, size.height));
		Intent found = next(capture, SearchContactAct.class);
		assertEquals("edoc1004", found.getStringExtra("result"));
		assertTrue(capture.isFinishing());
		SearchContactAct s = Backend.open(SearchContactAct.class, found);
		assertEquals("[陈静]", texts(s.findViewById(R.id.list_doctor_search), R.id.tv_doctorname, 1).toString());
	}

	/** A camera frame (NV21: luminance, then chroma at mid grey) of a QR code of text. */
	static byte[] nv21(String text, int w, int h) throws Exception {
		// The code square is 3/4 of the shorter edge. For example, a 640x480 preview gives side
		// 360, centred at x offset (640-360)/2 = 140 and y offset (480-360)/2 = 60.
		int side = Math.min(w, h) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[w * h * 3 / 2];
		// Fills the whole frame with 0x80 first. The loop below overwrites the luminance plane
		// (the first w*h bytes), which leaves the chroma half at neutral grey.
		Arrays.fill(frame, (byte) 0x80);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int qx = x - (w - side) / 2, qy = y - (h - side) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
				// Dark modules are 20 and light ones 235. Pixels outside the square stay light,
				// which gives the code a quiet border for the decoder.
				frame[y * w + x] = (byte) (dark ? 20 : 235);
			}
		}
		return frame;
	}

	@Test
	public void receiversLogACallAndRegisterWithWeChat() throws Exception {
		String mobile = patient();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent call = new Intent("com.zenlevio.patient.chat.incomingcall").putExtra("from", "edoc1001").putExtra("type", "voice");
		// Sent while signed out of chat, the broadcast should be ignored, so the CallReceiver log
		// stays empty.
		app.sendBroadcast(call); // signed out of chat: ignored
		// An always-true check makes idleUntil idle the looper exactly once, so the broadcast is
		// delivered before the log is checked.
		Backend.idleUntil(() -> true);
		assertTrue(ShadowLog.getLogsForTag("CallReceiver").isEmpty());
		chatIn(mobile);
		app.sendBroadcast(call);
		assertTrue(Backend.idleUntil(() -> !ShadowLog.getLogsForTag("CallReceiver").isEmpty()));
		assertEquals("app received a incoming call", ShadowLog.getLogsForTag("CallReceiver").get(0).msg);

		// Registers a different app id first, so the refresh broadcast must be what puts the app's
		// own id back.
		WXAPIFactory.createWXAPI(app, null).registerApp("another_app");
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		assertTrue(Backend.idleUntil(() -> "YOUR_WECHAT_APP_ID".equals(WXAPIFactory.createWXAPI(app, null).getRegisteredAppId())));
	}
}

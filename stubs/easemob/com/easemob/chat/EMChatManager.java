// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat service, kept in this JVM: accounts (made by createAccountOnServer, signed in by login),
 * each with its conversations, contacts, sent friend requests and blacklist. Calls answer at
 * once on the calling thread, except http downloads, which run on a thread of their own.
 * reset() forgets everything (a fresh service), for tests.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	/** What the service keeps for one account. */
	static class Account {
		String password;
		final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
		final List<String> contacts = new ArrayList<String>();
		final Map<String, String> requests = new LinkedHashMap<String, String>();
		final List<String> blacklist = new ArrayList<String>();
		final List<String> groups = new ArrayList<String>();

		Account(String password) {
			this.password = password;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private String currentUser;
	private boolean conversationsLoaded;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Forgets every account and signs out. */
	public static synchronized void reset() {
		synchronized (instance) {
			instance.accounts.clear();
			instance.currentUser = null;
			instance.conversationsLoaded = false;
		}
	}

	/** Makes an account: -1025 for an illegal name, -1015 when the name is taken. */
	public synchronized void createAccountOnServer(String username, String password)
			throws EaseMobException {
		if (username == null || !username.matches("[A-Za-z0-9_.\\-]+")) {
			throw new EaseMobException(-1025, "illegal user name");
		}
		if (password == null || password.isEmpty()) {
			throw new EaseMobException(-1, "password is empty");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		accounts.put(username, new Account(password));
	}

	/**
	 * The service's own password reset, which the app's backend calls when a user's password
	 * changes (its server-side API); an unknown name is left alone.
	 */
	public synchronized void resetPasswordOnServer(String username, String password) {
		Account account = accounts.get(username);
		if (account != null) {
			account.password = password;
		}
	}

	/** Signs in; an unknown name or a wrong password ends in onError(-1005, "invalid user or password"). */
	public void login(String username, String password, EMCallBack callback) {
		boolean ok;
		synchronized (this) {
			Account account = username == null ? null : accounts.get(username);
			ok = account != null && account.password.equals(password);
			if (ok) {
				currentUser = username;
				conversationsLoaded = false;
			}
		}
		if (ok) {
			callback.onSuccess();
		} else {
			callback.onError(-1005, "invalid user or password");
		}
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	/** The signed-in user name, null when signed out. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversationsLoaded = false;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Reads the signed-in account's conversations into memory (getAllConversations is empty before). */
	public synchronized void loadAllConversations() {
		conversationsLoaded = currentUser != null;
	}

	/** The loaded conversations by the other side's user name. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Account account = current();
		if (account == null || !conversationsLoaded) {
			return new Hashtable<String, EMConversation>();
		}
		return account.conversations;
	}

	/** The conversation with username, made when new (detached when nobody is signed in). */
	public synchronized EMConversation getConversation(String username) {
		Account account = current();
		if (account == null) {
			return new EMConversation(username);
		}
		EMConversation conversation = account.conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			account.conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Sends from the signed-in user to msg.getTo() and adds it to that conversation. A file body
	 * without a remote URL gets its local file as one. Signed out: status FAIL, onError(-1100).
	 */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		boolean ok;
		synchronized (this) {
			ok = currentUser != null && msg.getTo() != null;
			if (ok) {
				msg.setFrom(currentUser);
				msg.direct = EMMessage.Direct.SEND;
				if (msg.getBody() instanceof FileMessageBody) {
					FileMessageBody body = (FileMessageBody) msg.getBody();
					if (body.remoteUrl == null && body.localUrl != null) {
						body.remoteUrl = new File(body.localUrl).toURI().toString();
					}
				}
				getConversation(msg.getTo()).addMessage(msg);
			}
			msg.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		}
		if (callback == null) {
			return;
		}
		if (ok) {
			callback.onSuccess();
		} else {
			callback.onError(-1100, currentUser == null ? "not logged in" : "no receiver");
		}
	}

	/**
	 * Delivers a message from the other side (msg.getFrom()) to the signed-in user: it joins that
	 * conversation as unread.
	 */
	public synchronized void receiveMessage(EMMessage msg) {
		if (currentUser == null) {
			throw new IllegalStateException("nobody is signed in to receive " + msg);
		}
		msg.direct = EMMessage.Direct.RECEIVE;
		msg.status = EMMessage.Status.SUCCESS;
		if (msg.getTo() == null) {
			msg.setReceipt(currentUser);
		}
		getConversation(msg.getFrom()).addMessage(msg);
	}

	/** The SDK stops its own new-message notifications here; the stand-in posts none. */
	public void activityResumed() {
	}

	/**
	 * Fetches remoteUrl (a file path, a file: URL, or http(s) with the headers) into localPath,
	 * reporting progress; on failure the partial file is removed and onError is called.
	 */
	public void downloadFile(final String remoteUrl, final String localPath,
			final Map<String, String> headers, final EMCallBack callback) {
		Runnable job = new Runnable() {
			@Override
			public void run() {
				try {
					fetch(remoteUrl, new File(localPath), headers, callback);
				} catch (Exception e) {
					new File(localPath).delete();
					callback.onError(-1, String.valueOf(e.getMessage()));
					return;
				}
				callback.onSuccess();
			}
		};
		if (remoteUrl != null && remoteUrl.matches("(?i)https?://.*")) {
			new Thread(job, "EMChat-download").start();
		} else {
			job.run();
		}
	}

	private static void fetch(String remoteUrl, File dest, Map<String, String> headers,
			EMCallBack callback) throws IOException {
		if (remoteUrl == null || remoteUrl.isEmpty()) {
			throw new IOException("no remote url");
		}
		InputStream in;
		long length;
		HttpURLConnection conn = null;
		if (remoteUrl.matches("(?i)https?://.*")) {
			conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			length = conn.getContentLength();
			in = conn.getInputStream();
		} else {
			File src = remoteUrl.startsWith("file:") ? new File(URI.create(remoteUrl)) : new File(remoteUrl);
			if (!src.isFile()) {
				throw new IOException("file not found: " + remoteUrl);
			}
			length = src.length();
			in = new FileInputStream(src);
		}
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					int percent = length > 0 ? (int) (done * 100 / length) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						callback.onProgress(percent, "");
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	synchronized Account current() {
		return currentUser == null ? null : accounts.get(currentUser);
	}
}

// Stand-in for the app's backend (test side): accounts, SMS codes, profile, family members,
// health records, visit records (case files), follows and account look-up. A password change
// reaches the chat stand-in's account too, as the real backend tells the chat service.
package server;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.Store.s;

class AccountApi {
	private static final String P = "/DOnline/mobile/patient/";
	private static final String[] RECORD = {"obstericalHistory", "surgery", "surgeryInput", "familyHistory", "familyHistoryInput",
			"drugAallergy", "drugAallergyInput", "contactAallergy", "contactAallergyInput", "taboo", "tabooInput"};
	private final Store st;

	AccountApi(Store st) {
		this.st = st;
	}

	void bind(BackendServer s) {
		s.post("/DOnline/mobile/common/vcode", null, this::vcode);
		s.post(P + "login/reg", null, this::register);
		s.post(P + "login/vlogin", null, this::login);
		s.post(P + "login/editpwd/forgetpwd", null, this::forgetPassword);
		s.post(P + "login/editpwd", "100", this::changePassword);
		// a login that no longer matches (mobile or password changed elsewhere): 107, "account info changed"
		s.post(P + "login/view", null, r -> r.acc != null ? ok(st.profile(r.acc)) : err(r.u("mobile").isEmpty() ? "100" : "107"));
		s.post(P + "login/edit", "100", this::editProfile);
		s.post(P + "login/headpic", "100", this::headpic);
		s.post(P + "family/members/list", "100", this::members);
		s.post(P + "family/members/default", "100", this::defaultMember);
		s.post(P + "family/members/edit", "100", this::editMember);
		s.post(P + "family/members/del", "100", this::deleteMember);
		s.post(P + "family/members/view", "100", this::member);
		s.post(P + "health/records/view", "100", this::record);
		s.post(P + "health/records/edit", "100", this::editRecord);
		s.post(P + "family/history/list", "100", this::cases);
		s.post(P + "family/history/add", "100", this::addCase);
		s.post(P + "family/history/view", "100", this::viewCase);
		s.post(P + "family/history/edit", "100", this::editCase);
		s.post(P + "focus/edit", "100", this::follow);
		s.post(P + "focus/list", "100", this::follows);
		s.post("/DOnline/mobile/common/account/id", "100", this::accountIds);
	}

	// ---- SMS code, register, login, passwords ----

	private BackendServer.Res vcode(BackendServer.Req r) {
		String mobile = r.d("mobile");
		if (mobile.isEmpty()) return err("102");
		String code = String.format("%06d", st.randomInt(1000000));
		st.vcodes.put(mobile, new String[] {code, String.valueOf(System.currentTimeMillis())});
		// In this stub the code is only printed to this process's standard output and no SMS is
		// sent, unlike the real backend, which texts the code to the given mobile.
		System.out.println("[server] SMS code for " + mobile + ": " + code);
		return ok();
	}

	/** null when the code is the live one of this mobile; else 103, 104 or otherMobile (sent to another number). */
	private String checkCode(String mobile, String code, String otherMobile) {
		String[] v = st.vcodes.get(mobile);
		if (code.isEmpty()) return "103";
		if (v == null || !v[0].equals(code)) {
			for (Map.Entry<String, String[]> e : st.vcodes.entrySet()) if (e.getValue()[0].equals(code)) return otherMobile;
			return "103";
		}
		return System.currentTimeMillis() - Long.parseLong(v[1]) > Store.VCODE_LIFE ? "104" : null;
	}

	private BackendServer.Res register(BackendServer.Req r) {
		String mobile = r.d("mobile"), passwd = r.d("passwd");
		if (mobile.isEmpty() && passwd.isEmpty()) return err("100");
		if (mobile.isEmpty()) return err("102");
		if (passwd.isEmpty()) return err("100");
		String bad = checkCode(mobile, r.d("vcode"), "109");
		if (bad != null) return err(bad);
		if (st.account(mobile) != null) return err("106");
		st.vcodes.get(mobile)[1] = "0"; // used: kept as the last code, no longer valid (104)
		JsonObject acc = st.createAccount("", "", mobile, Store.hash(passwd), r.d("recommend"));
		return ok(st.profile(acc));
	}

	private BackendServer.Res login(BackendServer.Req r) {
		String mobile = r.u("mobile"), passwd = r.u("passwd");
		if (mobile.isEmpty()) return err("101");
		if (passwd.isEmpty()) return err("100");
		JsonObject acc = st.account(mobile);
		if (acc == null) return err("107");
		if (!Store.hash(passwd).equals(s(acc, "_passwd"))) return err("108");
		return ok(st.profile(acc));
	}

	/** New password by SMS code; the app sends it plain (the server hashes it, as login sends MD5). */
	private BackendServer.Res forgetPassword(BackendServer.Req r) {
		String mobile = r.d("mobile"), pw = r.d("newPwd");
		if (mobile.isEmpty()) return err("102");
		if (pw.isEmpty() || r.d("confirmNewPwd").isEmpty()) return err("100");
		if (!pw.equals(r.d("confirmNewPwd"))) return err("109");
		JsonObject acc = st.account(mobile);
		if (acc == null) return err("107");
		String bad = checkCode(mobile, r.d("vcode"), "112");
		if (bad != null) return err(bad);
		st.vcodes.get(mobile)[1] = "0"; // used: kept as the last code, no longer valid (104)
		setPassword(acc, pw);
		return ok();
	}

	private BackendServer.Res changePassword(BackendServer.Req r) {
		String old = r.d("oldPasswd"), pw = r.d("newPwd");
		if (old.isEmpty() || pw.isEmpty() || r.d("confirmNewPwd").isEmpty()) return err("100");
		if (!Store.hash(old).equals(s(r.acc, "_passwd"))) return err("108");
		if (!pw.equals(r.d("confirmNewPwd"))) return err("109");
		setPassword(r.acc, pw);
		return ok();
	}

	/** The backend owns the password; the chat account (the mobile, signed in with the MD5) follows it. */
	private static void setPassword(JsonObject acc, String pw) {
		acc.addProperty("_passwd", Store.hash(pw));
		EMChatManager.getInstance().resetPasswordOnServer(s(acc, "mobile"), s(acc, "_passwd"));
	}

	// ---- profile ----

	private BackendServer.Res editProfile(BackendServer.Req r) {
		if (r.d("patientName").isEmpty()) return err("200");
		if (r.d("age").isEmpty()) return err("201");
		if (r.d("cardId").isEmpty()) return err("202");
		String mobile = r.d("mobile");
		JsonObject self = st.members.get(s(r.acc, "_self"));
		if (!mobile.isEmpty() && !mobile.equals(s(r.acc, "mobile"))) {
			if (st.account(mobile) != null) return err("106");
			r.acc.addProperty("mobile", mobile); // the app logs in with the new number from now on
			self.addProperty("mobile", mobile);
		}
		self.addProperty("patientName", r.d("patientName"));
		self.addProperty("age", r.d("age"));
		self.addProperty("cardId", r.d("cardId"));
		if (r.d("sex").equals("0") || r.d("sex").equals("1")) self.addProperty("sex", r.d("sex"));
		if (r.has("address")) r.acc.addProperty("address", r.d("address"));
		return ok(st.profile(r.acc));
	}

	private BackendServer.Res headpic(BackendServer.Req r) {
		String url = st.saveFile(r.d("headpic"), r.d("suffix"));
		if (url.isEmpty()) return err("220");
		r.acc.addProperty("headImgUrl", url);
		JsonObject o = new JsonObject();
		o.addProperty("headImgUrl", url);
		return ok(o);
	}

	// ---- family members ----

	private BackendServer.Res members(BackendServer.Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject m : st.membersOf(r.acc)) a.add(st.memberRow(r.acc, m));
		return ok(a);
	}

	private BackendServer.Res defaultMember(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("id"));
		if (m == null) return err("205");
		r.acc.addProperty("_default", s(m, "id"));
		return ok(st.memberRow(r.acc, m));
	}

	/** Adds (id "") or edits a member. isDefault is ignored: members/default decides the default. */
	private BackendServer.Res editMember(BackendServer.Req r) {
		JsonObject m;
		if (r.d("id").isEmpty()) {
			if (r.d("patientName").isEmpty()) return err("200");
			m = st.newMember(r.acc, "");
		} else if ((m = st.member(r.acc, r.d("id"))) == null) {
			return err("205");
		}
		for (String k : new String[] {"patientName", "age", "cardId", "sex", "mobile"}) if (r.has(k)) m.addProperty(k, r.d(k));
		if (r.has("address")) st.setAddress(m, r.d("address"));
		if (s(m, "id").equals(s(r.acc, "_self")) && r.has("mobile") && !r.d("mobile").equals(s(r.acc, "mobile")))
			m.addProperty("mobile", s(r.acc, "mobile")); // the account holder's number is the login
		return ok(st.memberRow(r.acc, m));
	}

	private BackendServer.Res deleteMember(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("id"));
		if (m == null || !s(m, "sourceId").isEmpty()) return err("205");
		String id = s(m, "id");
		st.members.remove(id);
		st.health.remove(id);
		st.cases.values().removeIf(c -> s(c, "membersId").equals(id));
		if (s(r.acc, "_default").equals(id)) r.acc.addProperty("_default", s(r.acc, "_self"));
		return ok();
	}

	private BackendServer.Res member(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("id"));
		return m == null ? err("205") : ok(st.memberRow(r.acc, m));
	}

	// ---- health record: one per member ----

	private JsonObject healthOf(JsonObject m) {
		JsonObject h = st.health.get(s(m, "id"));
		if (h == null) {
			h = new JsonObject();
			for (String k : RECORD) h.addProperty(k, "");
			st.health.put(s(m, "id"), h);
		}
		return h;
	}

	private BackendServer.Res record(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("id"));
		if (m == null) return err("205");
		JsonObject o = Store.out(healthOf(m));
		o.addProperty("id", s(m, "id"));
		o.addProperty("membersId", s(m, "id"));
		o.addProperty("patientName", s(m, "patientName"));
		return ok(o);
	}

	/** The whole record is sent each time; an absent key means an empty section. */
	private BackendServer.Res editRecord(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("id"));
		if (m == null) return err("205");
		JsonObject h = healthOf(m);
		for (String k : RECORD) h.addProperty(k, r.d(k));
		return ok();
	}

	// ---- visit records (case files) ----

	private JsonObject caseRow(JsonObject c) {
		JsonObject m = st.members.get(s(c, "membersId"));
		JsonObject o = Store.out(c);
		for (String k : new String[] {"patientName", "age", "sex"}) o.addProperty(k, s(m, k));
		return o;
	}

	private BackendServer.Res cases(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("membersId"));
		if (m == null) return err("205");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : Store.reversed(st.cases.values())) if (s(c, "membersId").equals(s(m, "id"))) rows.add(caseRow(c));
		return ok(Store.arr(rows));
	}

	private BackendServer.Res addCase(BackendServer.Req r) {
		JsonObject m = st.member(r.acc, r.d("membersId"));
		if (m == null) return err("205");
		JsonObject c = newCase(r.acc, m);
		for (String k : new String[] {"hospital", "depar", "doctor", "visitingTime"}) c.addProperty(k, r.d(k));
		return ok(caseRow(c));
	}

	private JsonObject newCase(JsonObject acc, JsonObject m) {
		JsonObject c = new JsonObject();
		c.addProperty("id", st.newId("f"));
		c.addProperty("_acc", s(acc, "id"));
		c.addProperty("membersId", s(m, "id"));
		for (String k : new String[] {"hospital", "depar", "doctor", "visitingTime", "complainedIllness", "pathogenesis"}) c.addProperty(k, "");
		c.add("attachments", new JsonArray());
		c.addProperty("createDate", Store.now());
		st.cases.put(s(c, "id"), c);
		return c;
	}

	private JsonObject ownCase(JsonObject acc, String id) {
		JsonObject c = st.cases.get(id);
		return c != null && s(c, "_acc").equals(s(acc, "id")) ? c : null;
	}

	private BackendServer.Res viewCase(BackendServer.Req r) {
		JsonObject c = ownCase(r.acc, r.d("familyHistoryId"));
		return c == null ? err("205") : ok(caseRow(c));
	}

	/** Edits name, advice and the pictures; the attachments sent replace the stored ones. */
	private BackendServer.Res editCase(BackendServer.Req r) {
		JsonObject c;
		if (!r.d("id").isEmpty()) {
			if ((c = ownCase(r.acc, r.d("id"))) == null) return err("205");
		} else {
			JsonObject m = st.member(r.acc, r.d("membersId"));
			if (m == null) return err("205");
			c = newCase(r.acc, m);
		}
		if (r.has("complainedIllness")) c.addProperty("complainedIllness", r.d("complainedIllness"));
		if (r.has("pathogenesis")) c.addProperty("pathogenesis", r.d("pathogenesis"));
		if (r.has("attachments")) {
			JsonArray att = new JsonArray();
			for (JsonElement e : r.arr("attachments")) {
				JsonObject a = e.getAsJsonObject();
				String url = st.saveFile(s(a, "img"), s(a, "suffix"));
				if (url.isEmpty()) continue;
				JsonObject o = new JsonObject();
				o.addProperty("img", url);
				o.addProperty("name", s(a, "name"));
				att.add(o);
			}
			c.add("attachments", att);
		}
		return ok(caseRow(c));
	}

	// ---- follows (focusType "1" = doctors) and account look-up ----

	private BackendServer.Res follow(BackendServer.Req r) {
		JsonObject doc = st.find(st.doctors, r.d("focusId"));
		if (doc == null) return err("205");
		String key = s(r.acc, "id") + "/" + s(doc, "id");
		if (r.d("isFocus").equals("1")) st.focus.add(key);
		else if (r.d("isFocus").equals("0")) st.focus.remove(key);
		else return err("205");
		return ok(st.doctorRow(doc, r.acc));
	}

	private BackendServer.Res follows(BackendServer.Req r) {
		if (!r.d("focusType").isEmpty() && !r.d("focusType").equals("1")) return err("205");
		List<JsonObject> rows = new ArrayList<>();
		for (String f : st.focus) {
			if (!f.startsWith(s(r.acc, "id") + "/")) continue;
			JsonObject doc = st.find(st.doctors, f.substring(f.indexOf('/') + 1));
			if (doc != null) rows.add(st.doctorRow(doc, r.acc));
		}
		return ok(Store.arr(rows));
	}

	/** accountType "2": doctors by chat account (a scanned code, "e" prefix allowed); "1": patients by mobile. */
	private BackendServer.Res accountIds(BackendServer.Req r) {
		JsonArray a = new JsonArray();
		for (JsonElement e : r.arr("accounts")) {
			String account = e.isJsonObject() ? s(e.getAsJsonObject(), "account").trim() : e.getAsString();
			JsonObject o = new JsonObject();
			if (r.d("accountType").equals("1")) {
				JsonObject acc = st.account(account);
				if (acc == null) continue;
				o.addProperty("id", s(acc, "id"));
			} else {
				JsonObject doc = null;
				for (JsonObject d : st.doctors) {
					String da = s(d, "account");
					if (da.equals(account) || ("e" + da).equals(account)) doc = d;
				}
				if (doc == null) continue;
				o.addProperty("id", s(doc, "id"));
				o.addProperty("doctorName", s(doc, "doctorName"));
			}
			o.addProperty("account", account);
			a.add(o);
		}
		return a.size() == 0 ? err("205") : ok(a);
	}
}

// Stand-in for the app's backend (test side): the in-memory data of stubs/server, seeded from
// backend-seed.json, plus the members tests call to do what happens outside the app.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** All data of the backend. Every access is synchronized on this object (the router locks it too). */
public class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final long VCODE_LIFE = 5 * 60 * 1000L;

	final String base;
	final int pageSize;
	final JsonObject version, pay, regions;
	final List<JsonObject> hospitals = new ArrayList<>(), departs = new ArrayList<>(), doctors = new ArrayList<>(),
			combos = new ArrayList<>(), infos = new ArrayList<>(), couponKinds = new ArrayList<>();
	// keyed by id; records keep internal keys under "_" (_acc = owner account id)
	final Map<String, JsonObject> accounts = new LinkedHashMap<>(), members = new LinkedHashMap<>(),
			health = new HashMap<>(), cases = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
			coupons = new LinkedHashMap<>();
	final Set<String> focus = new LinkedHashSet<>(); // accountId + "/" + doctorId
	final Map<String, byte[]> files = new HashMap<>(); // uploads and drawn pictures, by path
	final Map<String, String[]> vcodes = new HashMap<>(); // mobile -> {code, millis}
	private final Random random = new Random();
	private int seq = 1000;

	Store(String base) {
		this.base = base;
		JsonObject seed = JsonParser.parseString(loadSeed()).getAsJsonObject();
		pageSize = seed.get("pageSize").getAsInt();
		version = seed.getAsJsonObject("version");
		pay = seed.getAsJsonObject("pay");
		regions = seed.getAsJsonObject("regions");
		for (JsonElement e : seed.getAsJsonArray("hospitals")) {
			JsonObject h = e.getAsJsonObject();
			hospitals.add(h);
			for (JsonElement d : h.getAsJsonArray("_departs")) {
				JsonObject dep = d.getAsJsonObject();
				dep.addProperty("hospitalId", s(h, "id"));
				dep.addProperty("hospitalName", s(h, "hospitalName"));
				departs.add(dep);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("doctors")) doctors.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("combos")) combos.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("infos")) infos.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("coupons")) couponKinds.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject acc = createAccount(s(a, "id"), s(a, "selfId"), s(a, "mobile"), md5(s(a, "_password")), "");
			JsonObject self = members.get(s(acc, "_self"));
			for (String k : new String[] {"patientName", "sex", "age", "cardId"}) self.addProperty(k, s(a, k));
			acc.addProperty("address", s(a, "address"));
			if (a.has("_members")) {
				for (JsonElement m : a.getAsJsonArray("_members")) {
					JsonObject src = m.getAsJsonObject();
					JsonObject mem = newMember(acc, s(src, "id"));
					for (String k : new String[] {"patientName", "sex", "age", "cardId", "mobile"}) mem.addProperty(k, s(src, k));
					setAddress(mem, s(src, "address"));
				}
			}
		}
	}

	private static String loadSeed() {
		try {
			String prop = System.getProperty("server.seed");
			if (prop != null) return Files.readString(Paths.get(prop));
			try (InputStream in = Store.class.getClassLoader().getResourceAsStream("backend-seed.json")) {
				if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Path p = Paths.get("stubs/server/data/backend-seed.json");
			if (!Files.exists(p)) p = Paths.get("data/backend-seed.json");
			return Files.readString(p);
		} catch (Exception e) {
			throw new IllegalStateException("backend-seed.json not found (class path, stubs/server/data or -Dserver.seed)", e);
		}
	}

	// ---- members tests call (what happens outside the app) ----

	/** The last SMS code sent to this mobile (null if none): the SMS is not sent, it waits here. */
	public synchronized String vcode(String mobile) {
		String[] v = vcodes.get(mobile);
		return v == null ? null : v[0];
	}

	/** Makes the last code of this mobile older than its 5 minutes (answers 104 from then on). */
	public synchronized void expireVcode(String mobile) {
		String[] v = vcodes.get(mobile);
		if (v != null) v[1] = String.valueOf(System.currentTimeMillis() - VCODE_LIFE - 1);
	}

	/** The payment service confirms the order was paid (WeChat's notice to the backend). */
	public synchronized void confirmPayment(String orderId) {
		JsonObject o = orderOrFail(orderId);
		o.addProperty("payStatus", "2");
		o.addProperty("payDate", now());
	}

	/** The doctor or hospital moves the order on: "1" pending, "2" in progress, "3" replied, "4" cancelled, "5" finished. */
	public synchronized void setOrderStatus(String orderId, String status) {
		orderOrFail(orderId).addProperty("orderStatus", status);
	}

	/**
	 * The doctor (or hospital) answers: expert orders get consultingReply and its date, telephone
	 * orders the call-back time and the doctor's note (memo), reservations three credential
	 * pictures (reply unused); then the order is "3" (replied, awaiting the patient's evaluation).
	 */
	public synchronized void replyOrder(String orderId, String reply) {
		JsonObject o = orderOrFail(orderId);
		switch (s(o, "_kind")) {
			case "expert":
				o.addProperty("consultingReply", reply);
				o.addProperty("consultingReplyDate", now());
				break;
			case "phone":
				o.addProperty("memo", reply);
				o.addProperty("callBackTime", now());
				break;
			case "reservation": // the hospital's answer is the credential pictures; memo stays the patient's
				for (int i = 1; i <= 3; i++) o.addProperty("credentialsUrl" + i, url("/img/credential/" + orderId + "-" + i + ".png"));
				break;
			default:
				break;
		}
		o.addProperty("orderStatus", "3");
	}

	/** Ids of the account's orders (every kind), oldest first. */
	public synchronized List<String> orderIds(String mobile) {
		List<String> ids = new ArrayList<>();
		JsonObject acc = account(mobile);
		if (acc != null) for (JsonObject o : orders.values()) if (s(o, "_acc").equals(s(acc, "id"))) ids.add(s(o, "id"));
		return ids;
	}

	/** A copy of one stored order as the app would get it (null if none). */
	public synchronized JsonObject order(String orderId) {
		JsonObject o = orders.get(orderId);
		return o == null ? null : out(o);
	}

	/** Publishes a new app version on the version server (/pvserver/mobile/versions/load/ver). */
	public synchronized void setAppVersion(int vCode, String showCode) {
		version.addProperty("vCode", String.valueOf(vCode));
		version.addProperty("showCode", showCode);
		version.addProperty("apk", "patient-" + showCode + ".apk");
	}

	private JsonObject orderOrFail(String orderId) {
		JsonObject o = orders.get(orderId);
		if (o == null) throw new IllegalArgumentException("no order " + orderId);
		return o;
	}

	// ---- accounts ----

	JsonObject account(String mobile) {
		if (mobile == null || mobile.isEmpty()) return null;
		for (JsonObject a : accounts.values()) if (s(a, "mobile").equals(mobile)) return a;
		return null;
	}

	JsonObject createAccount(String id, String selfId, String mobile, String passwdMd5, String recommendBy) {
		JsonObject acc = new JsonObject();
		if (id.isEmpty()) id = newId("a");
		acc.addProperty("id", id);
		acc.addProperty("mobile", mobile);
		acc.addProperty("_passwd", passwdMd5);
		acc.addProperty("recommend", "R" + (100001 + accounts.size()));
		acc.addProperty("qrcode", url("/qr/" + s(acc, "recommend") + ".png"));
		acc.addProperty("headImgUrl", url("/img/avatar/" + id + ".png"));
		acc.addProperty("address", "");
		acc.addProperty("createDate", now());
		accounts.put(id, acc);
		JsonObject self = newMember(acc, selfId);
		self.addProperty("mobile", mobile);
		self.addProperty("sourceId", id);
		acc.addProperty("_self", s(self, "id"));
		acc.addProperty("_default", s(self, "id"));
		grantCoupons(acc, "register");
		JsonObject referrer = null;
		for (JsonObject a : accounts.values()) if (!recommendBy.isEmpty() && s(a, "recommend").equalsIgnoreCase(recommendBy)) referrer = a;
		if (referrer != null && referrer != acc) {
			acc.addProperty("_recommendBy", s(referrer, "id"));
			grantCoupons(referrer, "referral");
		}
		return acc;
	}

	JsonObject newMember(JsonObject acc, String id) {
		JsonObject m = new JsonObject();
		m.addProperty("id", id.isEmpty() ? newId("m") : id);
		m.addProperty("_acc", s(acc, "id"));
		for (String k : new String[] {"patientName", "cardId", "mobile", "address", "addressDesc", "sourceId"}) m.addProperty(k, "");
		m.addProperty("sex", "2");
		m.addProperty("age", "0");
		members.put(s(m, "id"), m);
		return m;
	}

	/** Stores a member's "provinceCode,cityCode" and the names the app shows ("Province,City"). */
	void setAddress(JsonObject m, String codes) {
		m.addProperty("address", codes);
		if (codes.isEmpty()) {
			m.addProperty("addressDesc", "");
			return;
		}
		String[] p = codes.split(",", -1);
		String prov = regions.has(p[0]) ? s(regions, p[0]) : p[0];
		String city = p.length > 1 ? (regions.has(p[1]) ? s(regions, p[1]) : p[1]) : "";
		m.addProperty("addressDesc", prov + "," + city);
	}

	JsonObject member(JsonObject acc, String id) {
		JsonObject m = members.get(id);
		return m != null && s(m, "_acc").equals(s(acc, "id")) ? m : null;
	}

	List<JsonObject> membersOf(JsonObject acc) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject m : members.values()) if (s(m, "_acc").equals(s(acc, "id"))) list.add(m);
		return list;
	}

	JsonObject memberRow(JsonObject acc, JsonObject m) {
		JsonObject r = out(m);
		r.addProperty("membersId", s(m, "id"));
		r.addProperty("isDefault", s(acc, "_default").equals(s(m, "id")) ? "1" : "0");
		return r;
	}

	/** The profile row of vlogin / login/view: the account plus its own member (the patient). */
	JsonObject profile(JsonObject acc) {
		JsonObject self = members.get(s(acc, "_self"));
		JsonObject r = out(acc);
		for (String k : new String[] {"patientName", "sex", "age", "cardId"}) r.addProperty(k, s(self, k));
		r.addProperty("defualtId", s(acc, "_default"));
		r.addProperty("membersNumber", String.valueOf(membersOf(acc).size()));
		int n = 0;
		for (String f : focus) if (f.startsWith(s(acc, "id") + "/")) n++;
		r.addProperty("focusNumber", String.valueOf(n));
		return r;
	}

	void grantCoupons(JsonObject acc, String grant) {
		for (JsonObject k : couponKinds) {
			if (!s(k, "_grant").equals(grant)) continue;
			JsonObject c = out(k);
			c.addProperty("id", newId("cp"));
			c.addProperty("_acc", s(acc, "id"));
			c.addProperty("_kind", s(k, "id"));
			c.addProperty("_orderTypes", s(k, "_orderTypes"));
			c.addProperty("_used", "");
			c.addProperty("couponsSerial", "CP" + (10000000 + random.nextInt(90000000)));
			c.addProperty("startDate", LocalDate.now().format(DAY));
			c.addProperty("validityDate", LocalDate.now().plusDays(k.get("_days").getAsInt()).format(DAY));
			c.addProperty("ruleHtmUrl", url("/html/coupon/" + s(k, "id")));
			coupons.put(s(c, "id"), c);
		}
	}

	/** A coupon the account may use now for this order type and amount, or null. */
	JsonObject usableCoupon(JsonObject acc, String id, String orderType, double amount) {
		JsonObject c = coupons.get(id);
		if (c == null || !s(c, "_acc").equals(s(acc, "id")) || !s(c, "_used").isEmpty()) return null;
		if (!("," + s(c, "_orderTypes") + ",").contains("," + orderType + ",")) return null;
		if (LocalDate.parse(s(c, "validityDate"), DAY).isBefore(LocalDate.now())) return null;
		return num(s(c, "useThresholdMoney")) <= amount ? c : null;
	}

	// ---- doctors ----

	JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject o : list) if (s(o, "id").equals(id)) return o;
		return null;
	}

	/** A doctor as the lists show it (hospital, department, pictures, follow state, mean evaluation). */
	JsonObject doctorRow(JsonObject doc, JsonObject acc) {
		JsonObject r = out(doc);
		String id = s(doc, "id");
		r.addProperty("hospitalName", s(find(hospitals, s(doc, "hospitalId")), "hospitalName"));
		r.addProperty("deparName", s(find(departs, s(doc, "deparId")), "deparName"));
		r.addProperty("fees", s(doc, "couponsFees"));
		r.addProperty("headImgUrl", url("/img/doctor/" + id + ".png"));
		r.addProperty("certificateUrl", url("/img/cert/" + id + ".png"));
		r.addProperty("isfocus", acc != null && focus.contains(s(acc, "id") + "/" + id) ? "1" : "0");
		int sum = doc.get("evaluation").getAsInt(), n = 1;
		for (JsonObject o : orders.values()) {
			if (id.equals(s(o, "_doctor")) && s(o, "orderStatus").equals("5") && s(o, "_evaluated").equals("1")) {
				sum += (int) num(s(o, "evaluationVal"));
				n++;
			}
		}
		r.addProperty("evaluation", String.valueOf(Math.round((float) sum / n)));
		return r;
	}

	/** Free places of a half-day: the doctor's weekly duty minus the live orders booked on it. */
	int free(JsonObject doc, LocalDate day, boolean am, String kind) {
		JsonObject week = doc.getAsJsonObject("_schedule");
		JsonObject d = week == null ? null : week.getAsJsonObject(String.valueOf(day.getDayOfWeek().getValue()));
		if (d == null || !d.has(kind) || d.get(am ? "am" : "pm").getAsInt() != 1) return 0;
		int n = d.get(kind).getAsInt();
		for (JsonObject o : orders.values()) {
			if (!s(doc, "id").equals(s(o, "_doctor")) || s(o, "orderStatus").equals("4") || !kind.equals(s(o, "_place"))) continue;
			int[] t = parseTime(s(o, "_slotTime"));
			if (t != null && LocalDate.of(t[0], t[1], t[2]).equals(day) && (t[3] < 12) == am) n--;
		}
		return Math.max(n, 0);
	}

	boolean onDuty(JsonObject doc, LocalDate day, boolean am) {
		JsonObject week = doc.getAsJsonObject("_schedule");
		JsonObject d = week == null ? null : week.getAsJsonObject(String.valueOf(day.getDayOfWeek().getValue()));
		return d != null && d.get(am ? "am" : "pm").getAsInt() == 1;
	}

	// ---- orders ----

	JsonObject ownOrder(JsonObject acc, String id) {
		JsonObject o = orders.get(id);
		return o != null && s(o, "_acc").equals(s(acc, "id")) ? o : null;
	}

	JsonObject newOrder(JsonObject acc, String kind, String codePrefix) {
		JsonObject o = new JsonObject();
		String id = newId("o");
		o.addProperty("id", id);
		o.addProperty("_acc", s(acc, "id"));
		o.addProperty("_kind", kind);
		o.addProperty("orderCode", codePrefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id.substring(1));
		o.addProperty("createDate", now());
		o.addProperty("payStatus", "1");
		o.addProperty("orderStatus", "1");
		o.addProperty("couponsMeony", "");
		o.addProperty("evaluationVal", "0");
		o.addProperty("evaluationValue", "0");
		o.addProperty("evaluationMemo", "");
		orders.put(id, o);
		return o;
	}

	/** Copies the patient's details (a family member) onto the order. */
	void patientOnto(JsonObject o, JsonObject m) {
		o.addProperty("patientId", s(m, "id"));
		for (String k : new String[] {"patientName", "sex", "age", "cardId", "mobile"}) o.addProperty(k, s(m, k));
	}

	/** Sets amount, coupon and the money to pay; marks the coupon as taken by this order. */
	void priceOnto(JsonObject o, double amount, JsonObject coupon) {
		double par = coupon == null ? 0 : num(s(coupon, "couponsPar"));
		o.addProperty("orderAmount", money(amount));
		o.addProperty("totalAmount", money(amount));
		o.addProperty("couponsMeony", coupon == null ? "" : money(par));
		o.addProperty("couponsPar", coupon == null ? "" : money(par));
		o.addProperty("couponsId", coupon == null ? "" : s(coupon, "id"));
		String pay = money(Math.max(0, amount - par));
		o.addProperty("payMoney", pay);
		o.addProperty("realPayMoney", pay);
		o.addProperty("payAmount", pay);
		if (coupon != null) coupon.addProperty("_used", s(o, "id"));
	}

	/** Saves a Base64 picture (line breaks allowed) and returns its URL; "" when there is nothing. */
	String saveFile(String base64, String suffix) {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(base64 == null ? "" : base64.trim());
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (b.length == 0) return "";
		String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png"
				: b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "jpg"
				: b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "gif"
				: suffix == null || suffix.isEmpty() ? "png" : suffix;
		String path = "/files/" + newId("u") + "." + ext;
		files.put(path, b);
		return url(path);
	}

	// ---- small helpers ----

	String newId(String prefix) {
		return prefix + (++seq);
	}

	String url(String path) {
		return base + path;
	}

	String nonce() {
		return String.format("%08x%08x%08x%08x", random.nextInt(), random.nextInt(), random.nextInt(), random.nextInt());
	}

	int randomInt(int bound) {
		return random.nextInt(bound);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A value as text; "" when absent or null (numbers and arrays as their JSON text). */
	static String s(JsonObject o, String k) {
		if (o == null) return "";
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A copy without the server's own keys (those starting with "_"). */
	static JsonObject out(JsonObject o) {
		JsonObject c = o.deepCopy();
		for (String k : new ArrayList<>(c.keySet())) if (k.startsWith("_")) c.remove(k);
		return c;
	}

	static JsonArray arr(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) a.add(o);
		return a;
	}

	static <T> List<T> reversed(java.util.Collection<T> c) {
		List<T> l = new ArrayList<>(c);
		Collections.reverse(l);
		return l;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static String money(double v) {
		return java.math.BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** "yyyy-M-d[ H:m[:s]]" (padded or not) into {y, M, d, H, m}; null when it is no date. */
	static int[] parseTime(String s) {
		String[] p = s.trim().split("[-\\s:]+");
		if (p.length < 3) return null;
		try {
			int[] t = new int[5];
			for (int i = 0; i < 5 && i < p.length; i++) t[i] = Integer.parseInt(p[i]);
			LocalDate.of(t[0], t[1], t[2]);
			return t;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The stored password form: MD5 hex as the app sends it; a plain one is hashed first. */
	static String hash(String p) {
		return p.matches("[0-9a-fA-F]{32}") ? p.toLowerCase() : md5(p);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

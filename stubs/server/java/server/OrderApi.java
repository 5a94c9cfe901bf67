// Stand-in for the app's backend (test side): orders (online expert, face-to-face, telephone,
// service reservation, combo), payment requests, cancelling, counts, evaluations and coupons.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.Store.s;

class OrderApi {
	private static final String P = "/DOnline/mobile/patient/";
	private final Store st;

	OrderApi(Store st) {
		this.st = st;
	}

	void bind(BackendServer s) {
		s.post(P + "consulting/expert/edit", "100", this::expertOrder);
		s.post(P + "consulting/phone/edit", "100", this::phoneOrder);
		s.post(P + "consulting/order/expert/list", "100", r -> list(r, "expert", r.d("orderType"), false));
		s.post(P + "consulting/order/phone/list", "100", r -> list(r, "phone", "", true));
		s.post(P + "consulting/order/expert/view", "100", r -> view(r, "expert", r.d("id")));
		s.post(P + "consulting/order/phone/view", "100", r -> view(r, "phone", r.d("id")));
		s.post(P + "reservation/order/edit", "100", this::reservation);
		s.post(P + "reservation/order/list", "100", r -> list(r, "reservation", "", false));
		s.post(P + "reservation/order/view", "100", r -> view(r, "reservation", r.d("reservationId")));
		s.post(P + "combo/edit", "100", this::comboOrder);
		s.post(P + "combo/list", "100", r -> list(r, "combo", "", false));
		s.post(P + "order/count", "100", this::count);
		s.post("/DOnline/mobile/common/order/pay", "407", this::pay);
		s.post("/DOnline/mobile/common/order/del", "100", this::cancel);
		s.post("/DOnline/mobile/common/evaluatione/edit", "100", this::evaluate);
		s.post(P + "coupons/list", "100", this::coupons);
		s.post(P + "coupons/del", "100", this::deleteCoupon);
		s.post(P + "coupons/use/threshold/list", "100", this::usableCoupons);
	}

	// ---- creating orders ----

	/** orderType "2" online expert, "1" face-to-face; checks fee, title, time and the free places. */
	private BackendServer.Res expertOrder(BackendServer.Req r) {
		JsonObject doc = st.find(st.doctors, r.d("doctorId"));
		if (doc == null || !s(doc, "doctorType").equals("1")) return err("210");
		JsonObject m = st.member(r.acc, r.d("patientId"));
		if (m == null) return err("211");
		String type = r.d("orderType").equals("1") ? "1" : "2";
		if (r.d("fees").isEmpty()) return err("212");
		double price = Store.num(s(doc, type.equals("1") ? "faceToFees" : "couponsFees"));
		if (!(Math.abs(Store.num(r.d("fees")) - price) < 0.005)) return err("213");
		if (r.d("title").isEmpty()) return err("214");
		int[] t = Store.parseTime(r.d("consultingTime"));
		if (t == null) return err("215");
		LocalDate day = LocalDate.of(t[0], t[1], t[2]);
		String place = type.equals("1") ? "faceToFace" : "online";
		if (day.isBefore(LocalDate.now()) || st.free(doc, day, t[3] < 12, place) < 1) return err("216");
		JsonObject coupon = null;
		if (!r.d("couponsId").isEmpty() && (coupon = st.usableCoupon(r.acc, r.d("couponsId"), type, price)) == null) return err("205");
		JsonObject o = st.newOrder(r.acc, "expert", type.equals("1") ? "F" : "E");
		o.addProperty("orderType", type);
		doctorOnto(o, doc);
		st.patientOnto(o, m);
		if (!r.d("cardId").isEmpty()) o.addProperty("cardId", r.d("cardId"));
		o.addProperty("mobile1", s(m, "mobile"));
		o.addProperty("mobile2", "");
		o.addProperty("consultingTitle", r.d("title"));
		o.addProperty("consultingMemo", r.d("memo"));
		o.addProperty("consultingTime", r.d("consultingTime"));
		o.addProperty("consultingReply", "");
		o.addProperty("consultingReplyDate", "");
		o.addProperty("_place", place);
		o.addProperty("_slotTime", r.d("consultingTime"));
		o.add("images", images(r));
		st.priceOnto(o, price, coupon);
		return ok(Store.out(o));
	}

	/** A telephone consultation: fee and minutes must be the doctor's current ones. */
	private BackendServer.Res phoneOrder(BackendServer.Req r) {
		JsonObject doc = st.find(st.doctors, r.d("doctorId"));
		if (doc == null || !s(doc, "doctorType").equals("2")) return err("210");
		JsonObject m = st.member(r.acc, r.d("patientId"));
		if (m == null) return err("211");
		if (r.d("fees").isEmpty() || r.d("time").isEmpty()) return err("212");
		double price = Store.num(s(doc, "couponsFees"));
		if (!(Math.abs(Store.num(r.d("fees")) - price) < 0.005) || Store.num(r.d("time")) != Store.num(s(doc, "timeLong"))) return err("213");
		if (r.d("title").isEmpty()) return err("214");
		if (Store.parseTime(r.d("callBackTime")) == null) return err("215");
		if (r.d("mobile1").isEmpty() && r.d("mobile2").isEmpty()) return err("216");
		JsonObject coupon = null;
		if (!r.d("couponsId").isEmpty() && (coupon = st.usableCoupon(r.acc, r.d("couponsId"), "3", price)) == null) return err("205");
		JsonObject o = st.newOrder(r.acc, "phone", "T");
		doctorOnto(o, doc);
		st.patientOnto(o, m);
		if (!r.d("cardId").isEmpty()) o.addProperty("cardId", r.d("cardId"));
		o.addProperty("fees", Store.money(price));
		o.addProperty("timeLong", s(doc, "timeLong"));
		o.addProperty("mobile1", r.d("mobile1"));
		o.addProperty("mobile2", r.d("mobile2"));
		o.addProperty("consultingTitle", r.d("title"));
		o.addProperty("consultingMemo", r.d("memo"));
		o.addProperty("reservationCallBackTime", r.d("callBackTime"));
		o.addProperty("callBackTime", ""); // set when the doctor calls back (Store.replyOrder)
		o.addProperty("memo", ""); // the doctor's note
		o.addProperty("complete", "1"); // "2" once the patient confirmed the call (evaluation)
		o.addProperty("_place", "phone");
		o.addProperty("_slotTime", r.d("callBackTime"));
		o.add("images", images(r));
		st.priceOnto(o, price, coupon);
		return ok(Store.out(o));
	}

	/** A service reservation; it uses one service of a paid combo of the patient. */
	private BackendServer.Res reservation(BackendServer.Req r) {
		JsonObject self = st.members.get(s(r.acc, "_self"));
		if (self == null) return err("300");
		int type = (int) Store.num(r.d("reservationType"));
		if (r.d("reservationType").isEmpty() || type < 0 || type > 8) return err("301");
		JsonObject h = st.find(st.hospitals, r.d("hospitalId"));
		JsonObject dep = st.find(st.departs, r.has("departId") ? r.d("departId") : r.d("deparId"));
		if (h == null || dep == null || !s(dep, "hospitalId").equals(s(h, "id"))) return err("302");
		JsonObject combo = st.ownOrder(r.acc, r.d("comboId"));
		if (combo == null || !s(combo, "_kind").equals("combo") || !s(combo, "payStatus").equals("2") || combo.get("_uses").getAsInt() < 1
				|| LocalDate.parse(s(combo, "validityDate"), Store.DAY).isBefore(LocalDate.now())) return err("303");
		if (Store.parseTime(r.d("reservationDate")) == null) return err("304");
		JsonObject o = st.newOrder(r.acc, "reservation", "R");
		st.patientOnto(o, self);
		o.addProperty("payStatus", "2"); // paid with the combo
		o.addProperty("reservationType", String.valueOf(type));
		o.addProperty("reservationDate", r.d("reservationDate"));
		o.addProperty("hospitalId", s(h, "id"));
		o.addProperty("hospitalName", s(h, "hospitalName"));
		o.addProperty("departId", s(dep, "id"));
		o.addProperty("departName", s(dep, "deparName"));
		o.addProperty("deparName", s(dep, "deparName"));
		o.addProperty("comboId", s(combo, "id"));
		o.addProperty("comboName", s(combo, "comboName"));
		o.addProperty("memo", r.d("memo"));
		String mobile = r.d("mobile").isEmpty() ? s(r.acc, "mobile") : r.d("mobile");
		o.addProperty("mobile", mobile);
		o.addProperty("mobile1", mobile);
		o.addProperty("mobile2", "");
		if (r.d("sex").equals("0") || r.d("sex").equals("1")) o.addProperty("sex", r.d("sex"));
		o.addProperty("address", r.has("address") ? r.d("address") : s(r.acc, "address"));
		for (int i = 1; i <= 3; i++) o.addProperty("credentialsUrl" + i, "");
		combo.addProperty("_uses", combo.get("_uses").getAsInt() - 1);
		return ok(Store.out(o));
	}

	/** Buys a combo product: a combo order to pay, valid for the product's days from today. */
	private BackendServer.Res comboOrder(BackendServer.Req r) {
		JsonObject c = st.find(st.combos, r.d("id"));
		if (c == null) return err("205");
		double price = Store.num(s(c, "totalAmount"));
		JsonObject coupon = null;
		if (!r.d("coupons").isEmpty() && (coupon = st.usableCoupon(r.acc, r.d("coupons"), "4", price)) == null) return err("205");
		JsonObject o = st.newOrder(r.acc, "combo", "V");
		JsonObject row = DoctorApi.comboRow(st, c);
		for (String k : new String[] {"comboName", "comboDesc", "comboImgUrl", "htmUrl"}) o.addProperty(k, s(row, k));
		o.addProperty("comboId", s(c, "id"));
		o.addProperty("startDate", LocalDate.now().format(Store.DAY));
		o.addProperty("validityDate", LocalDate.now().plusDays(c.get("_days").getAsInt()).format(Store.DAY));
		o.addProperty("_uses", c.get("_times").getAsInt());
		st.priceOnto(o, price, coupon);
		return ok(Store.out(o));
	}

	private void doctorOnto(JsonObject o, JsonObject doc) {
		JsonObject row = st.doctorRow(doc, null);
		o.addProperty("_doctor", s(doc, "id"));
		o.addProperty("doctorId", s(doc, "id"));
		for (String k : new String[] {"doctorName", "doctorLevel", "doctorType", "hospitalName", "deparName", "headImgUrl"}) o.addProperty(k, s(row, k));
		o.addProperty("departName", s(row, "deparName"));
	}

	private JsonArray images(BackendServer.Req r) {
		JsonArray a = new JsonArray();
		for (JsonElement e : r.arr("images")) {
			String url = st.saveFile(s(e.getAsJsonObject(), "img"), s(e.getAsJsonObject(), "suffix"));
			if (url.isEmpty()) continue;
			JsonObject i = new JsonObject();
			i.addProperty("imgUrl", url);
			a.add(i);
		}
		return a;
	}

	// ---- reading orders ----

	/** The account's orders of a kind, newest first; payStatus filters when given. */
	private BackendServer.Res list(BackendServer.Req r, String kind, String orderType, boolean paged) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : Store.reversed(st.orders.values())) {
			if (!s(o, "_acc").equals(s(r.acc, "id")) || !s(o, "_kind").equals(kind)) continue;
			if (!orderType.isEmpty() && !orderType.equals(s(o, "orderType"))) continue;
			if (!r.d("payStatus").isEmpty() && !r.d("payStatus").equals(s(o, "payStatus"))) continue;
			rows.add(Store.out(o));
		}
		if (paged) {
			int from = Math.min(rows.size(), (Math.max(1, (int) Store.num(r.d("indexPage"))) - 1) * st.pageSize);
			rows = rows.subList(from, Math.min(rows.size(), from + st.pageSize));
		}
		return ok(Store.arr(rows));
	}

	/** One order by id (orderType is not needed to find it: ids are unique over every kind). */
	private BackendServer.Res view(BackendServer.Req r, String kind, String id) {
		JsonObject o = st.ownOrder(r.acc, id);
		return o == null || !s(o, "_kind").equals(kind) ? err("205") : ok(Store.out(o));
	}

	private BackendServer.Res count(BackendServer.Req r) {
		int[] n = new int[5];
		for (JsonObject o : st.orders.values()) {
			if (!s(o, "_acc").equals(s(r.acc, "id"))) continue; // every order its list shows, cancelled ones too
			switch (s(o, "_kind")) {
				case "combo" -> n[0]++;
				case "reservation" -> n[1]++;
				case "phone" -> n[3]++;
				default -> n[s(o, "orderType").equals("1") ? 4 : 2]++;
			}
		}
		JsonObject c = new JsonObject();
		String[] keys = {"comboCount", "reservationCount", "expertOnlineCount", "phoneConsultingCount", "expertFaceToFCount"};
		for (int i = 0; i < 5; i++) c.addProperty(keys[i], String.valueOf(n[i]));
		return ok(c);
	}

	// ---- pay, cancel, evaluate ----

	/**
	 * A WeChat payment request for the order (orderType 1 combo, 2 phone, 3 online, 4 face-to-face;
	 * the order is found by id and must be of that type). The order stays unpaid until the payment service confirms it
	 * (Store.confirmPayment).
	 */
	private BackendServer.Res pay(BackendServer.Req r) {
		if (r.d("orderId").isEmpty()) return err("416");
		if (r.d("orderType").isEmpty() || r.d("payType").isEmpty()) return err("205");
		JsonObject o = st.ownOrder(r.acc, r.d("orderId"));
		if (o == null || r.d("orderType").equals("5") || !ofType(o, r.d("orderType"))) return err("422");
		if (s(o, "orderStatus").equals("4")) return err("426");
		if (s(o, "payStatus").equals("2")) return err("428");
		JsonObject p = new JsonObject();
		p.addProperty("appid", s(st.pay, "appid"));
		p.addProperty("partnerid", s(st.pay, "partnerid"));
		// The prepayid is built locally from the clock and the order id, whereas with WeChat Pay a
		// backend gets the prepay id from WeChat's unified-order service; an id made here is not
		// known to WeChat, so the app's payment call cannot complete a real payment, and the order
		// stays unpaid until Store.confirmPayment is reached another way.
		p.addProperty("prepayid", "wx" + System.currentTimeMillis() + s(o, "id"));
		p.addProperty("package", "Sign=WXPay");
		p.addProperty("noncestr", st.nonce());
		p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder sign = new StringBuilder();
		for (String k : new String[] {"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) sign.append(k).append('=').append(s(p, k)).append('&');
		p.addProperty("sign", Store.md5(sign + "key=" + s(st.pay, "key")).toUpperCase());
		p.addProperty("orderId", s(o, "id"));
		p.addProperty("orderType", r.d("orderType"));
		p.addProperty("orderCode", s(o, "orderCode"));
		p.addProperty("payMoney", s(o, "payMoney"));
		o.addProperty("_prepayid", s(p, "prepayid"));
		return ok(p);
	}

	/** Cancels an unpaid order (a reservation while pending): status "4", coupon and combo use given back. */
	private BackendServer.Res cancel(BackendServer.Req r) {
		JsonObject o = st.ownOrder(r.acc, r.d("id"));
		if (o == null || !ofType(o, r.d("orderType"))) return err("205");
		if (s(o, "orderStatus").equals("4")) return ok();
		boolean reservation = s(o, "_kind").equals("reservation");
		if (reservation ? !s(o, "orderStatus").equals("1") : !s(o, "payStatus").equals("1")) return err("205");
		o.addProperty("orderStatus", "4");
		JsonObject coupon = st.coupons.get(s(o, "couponsId"));
		if (coupon != null && s(coupon, "_used").equals(s(o, "id"))) coupon.addProperty("_used", "");
		JsonObject combo = reservation ? st.orders.get(s(o, "comboId")) : null;
		if (combo != null) combo.addProperty("_uses", combo.get("_uses").getAsInt() + 1);
		return ok();
	}

	/** Whether the order is of pay/del's orderType: 1 combo, 2 phone, 3 online expert, 4 face-to-face, 5 reservation. */
	private static boolean ofType(JsonObject o, String orderType) {
		String kind = s(o, "_kind");
		return switch (orderType) {
			case "1" -> kind.equals("combo");
			case "2" -> kind.equals("phone");
			case "3", "4" -> kind.equals("expert") && s(o, "orderType").equals(orderType.equals("3") ? "2" : "1");
			case "5" -> kind.equals("reservation");
			default -> false;
		};
	}

	/** The patient's evaluation of a replied order (status "3"): it becomes "5". */
	private BackendServer.Res evaluate(BackendServer.Req r) {
		JsonObject o = st.ownOrder(r.acc, r.d("id"));
		if (o == null || !s(o, "orderStatus").equals("3")) return err("205");
		double v = Store.num(r.d("evaluationVal"));
		String val = String.valueOf(Double.isNaN(v) ? 0 : Math.max(0, Math.min(5, (int) v)));
		o.addProperty("evaluationVal", val);
		o.addProperty("evaluationValue", val);
		o.addProperty("evaluationMemo", r.d("evaluationMemo"));
		o.addProperty("orderStatus", "5");
		o.addProperty("_evaluated", "1");
		if (s(o, "_kind").equals("phone")) o.addProperty("complete", "2");
		return ok();
	}

	// ---- coupons ----

	private BackendServer.Res coupons(BackendServer.Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.coupons.values()) {
			if (s(c, "_acc").equals(s(r.acc, "id")) && s(c, "_used").isEmpty()
					&& !LocalDate.parse(s(c, "validityDate"), Store.DAY).isBefore(LocalDate.now())) rows.add(Store.out(c));
		}
		return ok(Store.arr(rows));
	}

	private BackendServer.Res deleteCoupon(BackendServer.Req r) {
		JsonObject c = st.coupons.get(r.d("id"));
		if (c == null || !s(c, "_acc").equals(s(r.acc, "id"))) return err("205");
		st.coupons.remove(r.d("id"));
		return ok();
	}

	/** Coupons usable now for an order of this type (1 face-to-face, 2 online, 3 phone, 4 combo) and amount. */
	private BackendServer.Res usableCoupons(BackendServer.Req r) {
		double money = Store.num(r.d("orderMoney"));
		if (Double.isNaN(money) || r.d("orderType").isEmpty()) return err("205");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.coupons.values()) {
			if (st.usableCoupon(r.acc, s(c, "id"), r.d("orderType"), money) != null) rows.add(Store.out(c));
		}
		return ok(Store.arr(rows));
	}
}

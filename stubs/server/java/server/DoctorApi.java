// Stand-in for the app's backend (test side): public data — hospitals, departments, doctors and
// their schedules, banners and articles, combo products — and the doctor search for friends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.Store.s;

class DoctorApi {
	private final Store st;

	DoctorApi(Store st) {
		this.st = st;
	}

	void bind(BackendServer s) {
		s.post("/DOnline/mobile/common/hospital/list", null, this::hospitals);
		s.post("/DOnline/mobile/common/hospital/depart/list", null, this::departs);
		s.post("/DOnline/mobile/patient/consulting/doctor/list", null, this::doctors);
		s.post("/DOnline/mobile/common/scheduling/list", null, this::schedule);
		s.post("/DOnline/mobile/common/info/list", null, this::infos);
		s.post("/DOnline/mobile/common/combo/list", null, this::combos);
		s.post("/DOnline/mobile/patient/friends/doctor/list", "100", this::friends);
	}

	private BackendServer.Res hospitals(BackendServer.Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject h : st.hospitals) {
			JsonObject o = Store.out(h);
			o.addProperty("hospitalImgUrl", st.url("/img/hospital/" + s(h, "id") + ".png"));
			rows.add(o);
		}
		return ok(Store.arr(rows));
	}

	private BackendServer.Res departs(BackendServer.Req r) {
		if (st.find(st.hospitals, r.d("hospitalId")) == null) return err("205");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : st.departs) if (s(d, "hospitalId").equals(r.d("hospitalId"))) rows.add(Store.out(d));
		return ok(Store.arr(rows));
	}

	/** Filters by doctorType, hospitalId, deparId and a name part; the first indexPage (from 1) pages of pageSize. */
	private BackendServer.Res doctors(BackendServer.Req r) {
		String hospital = r.d("hospitalId"), depar = r.d("deparId"), name = r.d("doctorName"), type = r.d("doctorType");
		if (!hospital.isEmpty() && st.find(st.hospitals, hospital) == null) return err("205");
		if (!depar.isEmpty()) {
			JsonObject d = st.find(st.departs, depar);
			if (hospital.isEmpty()) return err("205");
			if (d == null || !s(d, "hospitalId").equals(hospital)) return err("206");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject doc : st.doctors) {
			if (!type.isEmpty() && !type.equals(s(doc, "doctorType"))) continue;
			if (!hospital.isEmpty() && !hospital.equals(s(doc, "hospitalId"))) continue;
			if (!depar.isEmpty() && !depar.equals(s(doc, "deparId"))) continue;
			if (!name.isEmpty() && !s(doc, "doctorName").contains(name)) continue;
			rows.add(st.doctorRow(doc, r.acc));
		}
		int page = Math.max(1, (int) Store.num(r.d("indexPage"))); // absent: NaN -> 0 -> 1
		return ok(Store.arr(rows.subList(0, Math.min(rows.size(), page * st.pageSize))));
	}

	/**
	 * Every day of the month: duty (forenoon/afternoon "1"/"0") and free places. Experts: online
	 * in consultation*, face-to-face in faceToFace*; telephone doctors: phone places in consultation*.
	 */
	private BackendServer.Res schedule(BackendServer.Req r) {
		JsonObject doc = st.find(st.doctors, r.d("doctorId"));
		int year = (int) Store.num(r.d("year")), month = (int) Store.num(r.d("month"));
		if (doc == null || year < 1900 || month < 1 || month > 12) return err("205");
		boolean phone = s(doc, "doctorType").equals("2");
		JsonArray a = new JsonArray();
		YearMonth ym = YearMonth.of(year, month);
		for (int day = 1; day <= ym.lengthOfMonth(); day++) {
			LocalDate date = ym.atDay(day);
			JsonObject o = new JsonObject();
			o.addProperty("doctorId", s(doc, "id"));
			o.addProperty("year", String.valueOf(year));
			o.addProperty("month", String.valueOf(month));
			o.addProperty("day", String.valueOf(day));
			o.addProperty("forenoon", st.onDuty(doc, date, true) ? "1" : "0");
			o.addProperty("afternoon", st.onDuty(doc, date, false) ? "1" : "0");
			o.addProperty("consultationForenoon", String.valueOf(st.free(doc, date, true, phone ? "phone" : "online")));
			o.addProperty("consultationAfternoon", String.valueOf(st.free(doc, date, false, phone ? "phone" : "online")));
			o.addProperty("faceToFaceForenoon", String.valueOf(phone ? 0 : st.free(doc, date, true, "faceToFace")));
			o.addProperty("faceToFaceAfternoon", String.valueOf(phone ? 0 : st.free(doc, date, false, "faceToFace")));
			a.add(o);
		}
		return ok(a);
	}

	/** One row whose indexImage lists the items of the type ("1" home banners, "3" doctor-team articles). */
	private BackendServer.Res infos(BackendServer.Req r) {
		String type = r.d("infoType");
		if (type.isEmpty()) return err("205");
		JsonArray items = new JsonArray();
		for (JsonObject i : st.infos) {
			if (!s(i, "infoType").equals(type)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", s(i, "id"));
			o.addProperty("title", s(i, "title"));
			o.addProperty("img", st.url("/img/" + (type.equals("1") ? "banner/" : "info/") + s(i, "id") + ".png"));
			o.addProperty("hmlPath", st.url("/html/info/" + s(i, "id")));
			items.add(o);
		}
		JsonObject row = new JsonObject();
		row.addProperty("infoType", type);
		row.add("indexImage", items);
		return ok(row);
	}

	private BackendServer.Res combos(BackendServer.Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.combos) rows.add(comboRow(st, c));
		return ok(Store.arr(rows));
	}

	static JsonObject comboRow(Store st, JsonObject c) {
		JsonObject o = Store.out(c);
		o.addProperty("comboImgUrl", st.url("/img/combo/" + s(c, "id") + ".png"));
		o.addProperty("htmUrl", st.url("/html/combo/" + s(c, "id")));
		return o;
	}

	/** findType "1": the doctors of ids [{id}]; "2": doctors whose name contains doctorName. */
	private BackendServer.Res friends(BackendServer.Req r) {
		List<JsonObject> rows = new ArrayList<>();
		if (r.d("findType").equals("1")) {
			for (JsonElement e : r.arr("ids")) {
				JsonObject doc = st.find(st.doctors, e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString());
				if (doc != null) rows.add(st.doctorRow(doc, r.acc));
			}
		} else if (r.d("findType").equals("2")) {
			for (JsonObject doc : st.doctors) if (s(doc, "doctorName").contains(r.d("doctorName"))) rows.add(st.doctorRow(doc, r.acc));
		} else {
			return err("205");
		}
		return ok(Store.arr(rows));
	}
}

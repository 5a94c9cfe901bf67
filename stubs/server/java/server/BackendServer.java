// Stand-in for the app's backend (test side): the JDK's HttpServer on 127.0.0.1 answering every
// /DOnline/mobile/... and /pvserver/... call of the app from the in-memory Store, and serving the
// pictures, pages, QR codes and APK whose URLs it hands out.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final boolean VERBOSE = Boolean.getBoolean("server.verbose");

	/** One answer: its infoCode and JData. */
	record Res(String code, JsonArray data) {
	}

	interface Api {
		Res call(Req r);
	}

	/** One request: u_params, d_params and the account they log in (when given and right). */
	static final class Req {
		final JsonObject u, d;
		JsonObject acc;

		Req(JsonObject u, JsonObject d) {
			this.u = u;
			this.d = d;
		}

		String d(String k) {
			return Store.s(d, k).trim();
		}

		String u(String k) {
			return Store.s(u, k).trim();
		}

		boolean has(String k) {
			return d.has(k) && !d.get(k).isJsonNull();
		}

		JsonArray arr(String k) {
			JsonElement e = d.get(k);
			if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}
	}

	static Res ok(JsonObject... rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) a.add(o);
		return new Res("888", a);
	}

	static Res ok(JsonArray a) {
		return new Res("888", a);
	}

	static Res err(String code) {
		return new Res(code, new JsonArray());
	}

	private record Route(String noLogin, Api api) {
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final String url;
	private final Map<String, Route> routes = new HashMap<>();

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		store = new Store(url);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		new AccountApi(store).bind(this);
		new DoctorApi(store).bind(this);
		new OrderApi(store).bind(this);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	/** Starts the server on this loopback port (0 = a free one). */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("backend server could not start on port " + port, e);
		}
	}

	/** "http://127.0.0.1:PORT": the value of the app's server.url setting. */
	public String url() {
		return url;
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Registers a POST endpoint. noLogin: null = public (credentials optional); otherwise the
	 * infoCode answered when u_params carries no credentials (wrong ones always answer 108).
	 */
	void post(String path, String noLogin, Api api) {
		routes.put(path, new Route(noLogin, api));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Route route = routes.get(path);
			if (route != null) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String json = answer(path, route, new String(body, StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/pvserver/mobile/versions/load/ver")) {
				String json = version(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				Object[] file = Pictures.serve(store, path);
				if (file == null) send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, (String) file[0], (byte[]) file[1]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String answer(String path, Route route, String body) {
		Res res;
		Req r = parse(body);
		synchronized (store) {
			if (r == null) {
				res = err("100");
			} else {
				String mobile = r.u("mobile"), passwd = r.u("passwd");
				JsonObject acc = store.account(mobile);
				boolean given = !mobile.isEmpty() && !passwd.isEmpty();
				if (given && acc != null && Store.hash(passwd).equals(Store.s(acc, "_passwd"))) r.acc = acc;
				if (route.noLogin == null || r.acc != null) res = route.api.call(r);
				else res = err(given ? "108" : route.noLogin);
			}
		}
		if (VERBOSE) System.out.println("[server] " + path + " " + body + " -> " + res.code());
		JsonObject o = new JsonObject();
		o.addProperty("Cookie", "");
		o.add("JData", res.data());
		JsonObject info = new JsonObject();
		info.addProperty("infoCode", res.code());
		o.add("JInfo", info);
		return GSON.toJson(o);
	}

	/** The request envelope {"u_params": {...}, "d_params": {...}}; null when the body is no such JSON. */
	static Req parse(String body) {
		try {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			return new Req(part(o, "u_params"), part(o, "d_params"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject part(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** The version server: a flat answer {infoCode, upUrl, vCode, showCode}. */
	private String version(String body) {
		Req r = parse(body);
		JsonObject o = new JsonObject();
		synchronized (store) {
			JsonObject v = store.version;
			String code;
			if (r == null || !r.u("sysAccount").equals(Store.s(v, "sysAccount")) || !r.u("sysPwd").equals(Store.s(v, "sysPwd"))) code = "811";
			else if (!r.d("sysKey").equals(Store.s(v, "sysKey")) || r.d("vCode").isEmpty()) code = "850";
			else {
				code = "888";
				o.addProperty("upUrl", store.url("/apk/" + Store.s(v, "apk")));
				o.addProperty("vCode", Store.s(v, "vCode"));
				o.addProperty("showCode", Store.s(v, "showCode"));
			}
			o.addProperty("infoCode", code);
		}
		return GSON.toJson(o);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Runs the server alone: port from args[0] (default 8090). */
	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Backend stand-in running at " + s.url() + " (seed login 13800000001 / 123456)");
		Thread.currentThread().join();
	}
}

// Stand-in for the app's backend (test side): the files behind the URLs the server hands out —
// uploaded pictures, PNG placeholders it draws, QR codes (ZXing), HTML pages and the APK.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.Store.s;

final class Pictures {
	private Pictures() {
	}

	/** {content type, bytes} for a GET path, or null when the server has no such file. */
	static Object[] serve(Store st, String path) {
		synchronized (st) {
			String[] p = path.split("/");
			if (path.startsWith("/files/")) {
				byte[] b = st.files.get(path);
				return b == null ? null : new Object[] {type(path), b};
			}
			if (path.startsWith("/img/") && p.length == 4 && path.endsWith(".png")) {
				boolean wide = p[2].equals("banner") || p[2].equals("info");
				return new Object[] {"image/png", st.files.computeIfAbsent(path, k -> placeholder(k, wide ? 640 : 240, wide ? 360 : 240))};
			}
			if (path.startsWith("/qr/") && p.length == 3 && path.endsWith(".png")) {
				String text = BackendServer.decode(p[2].substring(0, p[2].length() - 4));
				return new Object[] {"image/png", st.files.computeIfAbsent(path, k -> qr(text, 300))};
			}
			if (path.startsWith("/html/") && p.length == 4) {
				String html = page(st, p[2], p[3]);
				return html == null ? null : new Object[] {"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
			}
			if (path.startsWith("/apk/") && p.length == 3) return new Object[] {"application/vnd.android.package-archive", apk(p[2])};
			return null;
		}
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".gif") ? "image/gif" : "application/octet-stream";
	}

	/** The pages behind hmlPath (banners, articles), htmUrl (combos) and ruleHtmUrl (coupons). */
	private static String page(Store st, String kind, String id) {
		JsonObject o = null;
		String title = "", body = "";
		switch (kind) {
			case "info" -> {
				o = st.find(st.infos, id);
				title = s(o, "title");
				body = s(o, "_body");
			}
			case "combo" -> {
				o = st.find(st.combos, id);
				title = s(o, "comboName");
				body = s(o, "_body") + "<p>" + s(o, "comboDesc") + "</p><p>价格：" + s(o, "totalAmount") + "元</p>";
			}
			case "coupon" -> {
				o = st.find(st.couponKinds, id);
				title = s(o, "ruleTitle");
				body = s(o, "_rule");
			}
			default -> {
			}
		}
		if (o == null) return null;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** A picture for a path: a pastel background with a lighter disc and a darker frame. */
	static byte[] placeholder(String key, int w, int h) {
		int hash = key.hashCode();
		int r = 120 + (hash & 0x7f), g = 120 + ((hash >> 7) & 0x7f), b = 120 + ((hash >> 14) & 0x7f);
		int[] px = new int[w * h];
		int cx = w / 2, cy = h / 2, rad = Math.min(w, h) / 3, frame = Math.max(3, Math.min(w, h) / 40);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int dx = x - cx, dy = y - cy;
				boolean edge = x < frame || y < frame || x >= w - frame || y >= h - frame;
				double f = edge ? 0.6 : dx * dx + dy * dy <= rad * rad ? 1.25 : 1.0;
				px[y * w + x] = (Math.min(255, (int) (r * f)) << 16) | (Math.min(255, (int) (g * f)) << 8) | Math.min(255, (int) (b * f));
			}
		}
		return png(w, h, px);
	}

	static byte[] qr(String text, int size) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
					Map.of(EncodeHintType.MARGIN, 2, EncodeHintType.CHARACTER_SET, "UTF-8"));
			int[] px = new int[m.getWidth() * m.getHeight()];
			for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0 : 0xffffff;
			return png(m.getWidth(), m.getHeight(), px);
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An 8-bit RGB PNG of the pixels (0xRRGGBB). */
	static byte[] png(int w, int h, int[] rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] line = new byte[1 + w * 3];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int c = rgb[y * w + x];
						line[1 + x * 3] = (byte) (c >> 16);
						line[2 + x * 3] = (byte) (c >> 8);
						line[3 + x * 3] = (byte) c;
					}
					z.write(line);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** The update package: a zip with a note (not installable; the app's signature check drops it). */
	private static byte[] apk(String name) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("README.txt"));
				z.write(("Placeholder update package " + name + " from the backend stand-in.\n").getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
			return b.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

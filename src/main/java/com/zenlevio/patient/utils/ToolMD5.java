package com.zenlevio.patient.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a password as the backend and the chat server take it: 32 lower-case hex chars of the
 * UTF-8 bytes.
 */
public class ToolMD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public ToolMD5() {
	}

	public String getMD5ofStr(String in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest((in == null ? "" : in).getBytes(StandardCharsets.UTF_8));
			char[] out = new char[d.length * 2];
			for (int i = 0; i < d.length; i++) {
				out[i * 2] = HEX[(d[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[d[i] & 0xf];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime has MD5.
			throw new IllegalStateException(e);
		}
	}
}

package com.telralor.game.chongnengbase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The MD5 of a text, as 32 lowercase hex digits; the server hashes the same way. */
public class HashUtil {

	public static String hash(String text) {
		try {
			// A null text is hashed as the empty text.
			byte[] d = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// %02x keeps the leading zero of each byte, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

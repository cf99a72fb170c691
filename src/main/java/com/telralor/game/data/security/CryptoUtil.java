package com.telralor.game.data.security;

import com.telralor.game.chongnengbase.AesUtil;

/**
 * Encodes the secret fields (passwords, phone, QQ…) that travel to and from the server, with AES
 * under the app's key, which the server shares.
 */
public class CryptoUtil {
	static final String APP_KEY = "telralor-game-dd-app-key";

	/**
	 * encode and decode use the same key, so decode only reverses text that encode produced.
	 */
	public static String encode(String text) {
		return AesUtil.encrypt(APP_KEY, text);
	}

	public static String decode(String text) {
		return AesUtil.decrypt(APP_KEY, text);
	}
}

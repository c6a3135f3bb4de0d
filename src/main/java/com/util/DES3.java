package com.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shop service's cipher: 3DES (CBC, PKCS5 padding) over UTF-8 text, carried as Base64 without
 * line breaks. The stand-in server (com.shopservice.ShopServer) holds the same key, IV and mode.
 */
public class DES3 {
	private static final String KEY = "shopstand3desKey24bytes!";
	private static final String IV = "ivShop08";

	public static String encode(String plainText) throws Exception {
		// Text is UTF-8 encoded before encryption, and decode reads it back as UTF-8. Both sides
		// must use the same charset.
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decode(String encryptText) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	/**
	 * A new Cipher per call, because a Cipher holds state and is not thread-safe.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// DESede needs a 24-byte key and CBC an 8-byte IV. The other side must use the same key,
		// IV and mode.
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}
}

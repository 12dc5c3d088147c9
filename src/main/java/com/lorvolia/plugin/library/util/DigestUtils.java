/*
 * Turns bytes into their MD5 digest written as lower-case hex.
 */
package com.lorvolia.plugin.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the bytes as 32 lower-case hex digits.
	 */
	public static String md5DigestAsHex(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask after the shift drops sign extension: byte 0xA5 is -91, >> 4 gives -6,
				// & 0x0F gives 10, so 'a', and the low half gives '5'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}

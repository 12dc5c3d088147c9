/*
 * Hex string helpers; getUnicode maps each char through char2Unicode, which uses toHex.
 */
package com.lorvolia.utils;

public class StringUtil {
	public static String toHex(int k, boolean headOrNo) {
		StringBuffer sb = new StringBuffer("");
		String s = "0x";
		String s2 = "";
		if (k < 0) {

			s = "-0x";
			k = k * -1;
		}
		// Repeated division by 16 yields digits from lowest up, each inserted at the front: 255
		// gives F, then F, so "FF", or "0xFF" with the head. The do-while gives "0" for 0.
		do {

			int t = k % 16;
			if (t > 9) {
				char c = 'A';
				for (int i = 0; i < t - 10; i++) {
					c = (char) (c + 1);
				}
				sb.insert(0, c);
			} else {
				sb.insert(0, t);
			}
			k = k / 16;
		} while (k > 0);

		if (headOrNo) {
			sb.insert(0, s);
			s2 = sb.toString();
		} else {
			s2 = sb.toString();
		}

		return s2;
	}

	public static String char2Unicode(char c) {
		// No zero padding: 'A' (65) gives "/u41".
		return "/u" + StringUtil.toHex(c, false);
	}

	public static String getUnicode(String s) {
		StringBuffer sb = new StringBuffer("");
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			sb.append(StringUtil.char2Unicode(c[i]));
		}
		return sb.toString();
	}

}

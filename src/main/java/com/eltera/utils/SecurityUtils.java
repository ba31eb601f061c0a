/*
 * Hashes a string with the named MessageDigest algorithm and returns the digest as lowercase hex.
 * If anything throws, including an unknown algorithm or a null input, it returns an empty string.
 */
package com.eltera.utils;

import java.security.MessageDigest;

public class SecurityUtils {
	public static String hash(String alg, String str) {
		String s = "";
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			byte[] hash = md.digest(str.getBytes());
			StringBuilder hexString = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Pads bytes below 0x10 to two digits, so 0x0A gives 0a rather than a.
				if ((0xff & b) < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(0xFF & b));
			}
			s = hexString.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return s;
	}
}

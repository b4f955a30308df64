package com.meltevik.medirappel.utils;

import java.nio.charset.Charset;

/**
 * Encodeur Base64 (RFC 4648, avec remplissage) des chaînes envoyées au service de logs.
 */
public class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * @return le Base64 des octets UTF-8 de la chaîne
	 */
	public static String encodeStrtoStr(String str) {
		byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 3) {
			int block = (bytes[i] & 0xff) << 16;
			if (i + 1 < bytes.length) {
				block |= (bytes[i + 1] & 0xff) << 8;
			}
			if (i + 2 < bytes.length) {
				block |= bytes[i + 2] & 0xff;
			}
			result.append(ALPHABET[block >> 18 & 0x3f]).append(ALPHABET[block >> 12 & 0x3f]);
			result.append(i + 1 < bytes.length ? ALPHABET[block >> 6 & 0x3f] : '=');
			result.append(i + 2 < bytes.length ? ALPHABET[block & 0x3f] : '=');
		}
		return result.toString();
	}
}

package com.meltevik.medirappel.utils;

import java.nio.charset.Charset;

/**
 * Encodeur Base64 (RFC 4648, avec remplissage) des chaînes envoyées au service de logs.
 */
public class Base64 {

	/**
	 * @return le Base64 des octets UTF-8 de la chaîne, sur une seule ligne
	 */
	public static String encodeStrtoStr(String str) {
		return android.util.Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
	}
}

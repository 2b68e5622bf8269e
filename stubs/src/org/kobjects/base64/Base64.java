// Small stand-in for kobjects' Base64 (org.kobjects.base64, shipped with ksoap2), written for this project.
package org.kobjects.base64;

public class Base64 {
	private static final java.util.Base64.Encoder ENCODER = java.util.Base64.getMimeEncoder(60, "\r\n".getBytes());

	/** Standard alphabet with '=' padding and "\r\n" after every 60 chars, as the library writes it. */
	public static String encode(byte[] data) {
		String s = ENCODER.encodeToString(data);
		return data.length > 0 && data.length % 45 == 0 ? s + "\r\n" : s;
	}

	/** Skips line breaks and other whitespace. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}

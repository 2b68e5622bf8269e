/*
 * Hashes the UTF-8 bytes of a string with MD5 and formats the digest as hex.
 */
package com.renmefen.wyd.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：UTF-8字节的MD5，32位小写十六进制
 */
public class MD5 {
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive, and %032x left-pads with zeros, so a digest that
			// starts with a zero byte still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so this wrap only satisfies the checked
			// exception.
			throw new RuntimeException(e);
		}
	}
}

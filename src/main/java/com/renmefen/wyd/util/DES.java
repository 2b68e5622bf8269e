/*
 * Encrypts a string with DES in CBC mode and returns Base64 text. The same KEY bytes act as both
 * the key and the IV, so the result must match what the service decrypts with that key.
 */
package com.renmefen.wyd.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密（DES/CBC/PKCS5Padding，密钥和向量都是KEY的8个字节），结果为Base64字符串，由服务端解密
 */
public class DES {
	// 密钥占位，与服务端一致
	public static final String KEY = "YOUR_DES";

	public static String encryptDES(String plain) throws Exception {
		// KEY has to give exactly 8 ASCII bytes, because the same array is the IV and DES-CBC
		// takes only an 8-byte IV; otherwise init throws.
		byte[] key = KEY.getBytes(StandardCharsets.US_ASCII);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		// PKCS5 pads to whole 8-byte blocks, so an 11-byte account becomes 16 bytes, or 24 Base64
		// characters, and an 8-byte one gains a full extra block.
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}

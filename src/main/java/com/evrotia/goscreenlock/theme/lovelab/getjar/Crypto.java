/*
 * Encrypts a record with AES in ECB mode and PKCS5 padding, under the 32-byte SHA-256 digest of
 * the key, so AES-256. The result is Base64: 20 bytes of text pad to 32 bytes and encode to 44
 * characters.
 */
package com.evrotia.goscreenlock.theme.lovelab.getjar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 价格日志的加密：AES，密钥为所给密钥的SHA-256摘要，输出Base64文本。
 */
public final class Crypto {

	public static String encrypt(String text, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(
					key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return Base64.getEncoder().encodeToString(
					cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Any failure, such as a missing cipher, comes out unchecked.
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Reversible string encryption with a fixed-length key. encrypt turns text into lowercase hex, and
 * decrypt reverses it and reports every failure as null. Both build the AES key through getKey, so
 * a value decrypts only with the same key string.
 */
package com.selmevia.common.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding加解密，密文为小写十六进制字符串。
 * 同一明文和密钥总得到同一密文（缓存文件名依赖于此）。
 */
public class AESHelper {

	/** 加密，返回小写十六进制密文 */
	public static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte becomes two hex digits, high nibble first, and the mask removes sign
				// extension: byte -1 gives 15 and 15, written "ff". Padding rounds the input up to
				// 16-byte blocks, so 5 bytes of text yield 32 hex characters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 解密十六进制密文；输入为空、不是十六进制或无法解密时返回null */
	public static String decrypt(String text, String key) {
		try {
			String hex = text.trim();
			if (hex.length() == 0 || hex.length() % 2 != 0)
				return null;
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				// Character.digit also accepts uppercase, so "FF" decodes the same as "ff". Any
				// non-hex character returns -1 and makes the method return null.
				int hi = Character.digit(hex.charAt(2 * i), 16);
				int lo = Character.digit(hex.charAt(2 * i + 1), 16);
				if (hi < 0 || lo < 0)
					return null;
				bytes[i] = (byte) ((hi << 4) | lo);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(key));
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	// 密钥取UTF-8字节，截断或补0到16字节
	private static SecretKeySpec getKey(String key) throws Exception {
		// A 3-byte key gets 13 zero bytes appended, and a 20-byte key loses its last 4 bytes. Keys
		// that share their first 16 UTF-8 bytes are therefore equivalent.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
	}
}

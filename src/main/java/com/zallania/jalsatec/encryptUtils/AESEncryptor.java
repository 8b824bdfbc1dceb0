package com.zallania.jalsatec.encryptUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts one log line at a time for the log file. The AES-128 key is the first 16 bytes of the
 * SHA-256 of the seed string, so the same seed always gives the same key. Each line is
 * AES/CBC/PKCS5Padding under a fresh random IV; the result is the IV followed by the cipher text,
 * written as lower-case hex so it stays on one text line. Decrypting an empty line gives an empty
 * line (the log file has one between entries).
 */
public class AESEncryptor {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String cleartext, String seed) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return toHex(out);
	}

	public static String decrypt(String encrypted, String seed) throws Exception {
		String hex = encrypted.trim();
		if (hex.isEmpty()) {
			return "";
		}
		byte[] data = fromHex(hex);
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted log line");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(seed),
				new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
		byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(clear, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec key(String seed) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}

/*
 * Turns UTF-8 text into a lowercase hex SHA-256 digest, or into a lowercase hex HMAC-SHA256 when a
 * key is also given. Both methods end in the shared toHex encoder, and each call gets a fresh
 * MessageDigest or Mac, so no state is shared between calls.
 */
package nc.ws.opm.pub.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-256摘要与HMAC-SHA256签名，结果均为小写十六进制文本
 */
public class SHA256Util {

	private static final String SHA256 = "SHA-256";

	private static final String HMAC_SHA256 = "HmacSHA256";

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private SHA256Util() {
	}

	/**
	 * 对文本(UTF-8)做SHA-256摘要
	 * 
	 * @param text
	 * @return 小写十六进制
	 */
	public static String getSHA256(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(SHA256);
			return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// A missing algorithm becomes an unchecked IllegalStateException, so callers need no
			// throws clause; the HMAC method below does the same.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 用key对文本做HMAC-SHA256签名，文本和key均按UTF-8取字节
	 * 
	 * @param text
	 * @param key
	 * @return 小写十六进制
	 */
	public static String getSHA256(String text, String key) {
		try {
			Mac mac = Mac.getInstance(HMAC_SHA256);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
			return toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte gives two digits, high nibble first. The mask drops the sign bits that >>
			// copies in, so byte 0xAB (-85) gives indexes 10 and 11, which is "ab".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

}

package cc.zuv.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestCoder {

	/**
	 * Digest of the text's UTF-8 bytes, or null if the algorithm is unknown.
	 */
	public static byte[] Digest(String alg, String text) {
		try {
			return MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Lower-case hex, two digits a byte: the form the servers store.
	 */
	public static String getHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

/*
 * Computes the MD5 digest of a text as a 32-character hex string.
 */
package argo.common.util;

import argo.common.exception.ArgoException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CipherUtil {

	/**
	 * @return the lower-case hex MD5 digest of the text's UTF-8 bytes
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes to 0-255, so byte -1 prints as ff; %02x
				// keeps the leading zero, so 10 prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new ArgoException(e);
		}
	}
}

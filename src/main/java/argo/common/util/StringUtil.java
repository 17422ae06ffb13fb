package argo.common.util;

public class StringUtil {

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Splits the text at the first separator into a trimmed key and value.
	 * The value is empty when the text holds no separator.
	 */
	public static String[] divide(String text, String sep) {
		int idx = text.indexOf(sep);
		if (idx < 0) {
			return new String[] { text.trim(), "" };
		}
		return new String[] { text.substring(0, idx).trim(), text.substring(idx + sep.length()).trim() };
	}
}

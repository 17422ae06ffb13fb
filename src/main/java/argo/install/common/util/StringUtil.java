package argo.install.common.util;

public class StringUtil {

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * @return true only when every value is a non-empty run of digits
	 */
	public static boolean isNumeric(String... values) {
		if (values == null || values.length == 0) {
			return false;
		}
		for (String value : values) {
			if (value == null || value.matches("[0-9]+") == false) {
				return false;
			}
		}
		return true;
	}

	public static boolean convertYnToBoolean(String value) {
		return "Y".equals(value);
	}
}

/*
 * Wraps one value and renders it as text under an optional pattern, choosing the formatter by the
 * value's runtime type. Strings and TextValue contents go through a '#' mask, dates through a date
 * pattern and numbers through DecimalFormat. An unmatched type, or any exception while formatting,
 * falls back to toString.
 */
package argo.common.util;

import argo.common.data.value.DecimalValue;
import argo.common.data.value.TextValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class Format  {
	
	private Object value = null;
	
	public Format(Object value) {
		super();
		this.value = value;
	}
	
	public String print() {		
		// ObjectUtils.toString gives an empty string for a null value.
		return ObjectUtils.toString(value);
	}
	
	public String print(String format) {
		Object o = value;
		if (o == null) {
			return "";
		}
		if (format == null) {
			return o.toString();
		}
		
		try {
			if (o instanceof String) {
				return format(format, (String) o);
			}
			if (o instanceof TextValue) {
				return format(format, ((TextValue) o).value);
			}
			if (o instanceof Date) {
				return DateFormatUtils.format((Date)o,format);
			}
			if (o instanceof Number || o instanceof BigDecimal) {
				DecimalFormat df = new DecimalFormat(format);
				return df.format(o);
			}
			if (o instanceof DecimalValue) {
				DecimalFormat df = new DecimalFormat(format);
				return df.format(Long.valueOf(((DecimalValue) o).value));
			}
		} catch (Exception e) {
		}
		
		return o.toString();
	}

    /**
     * Only a null value is replaced by null_default; the result then goes through the same type
     * checks as print(format).
     */
    public String print(String format, Object null_default)
	{
		Object o = value;
		if (o == null) {
			o = null_default;
		}
		return new Format(o).print(format);
	}

	/**
	 * Each '#' in the mask takes the next character of s, and other mask characters are copied as
	 * they are. Output stops at the first '#' with no character left, and extra characters of s
	 * are dropped. Mask "###-####" with "0212345" gives "021-2345"; mask "##-##" with "123" gives
	 * "12-3".
	 */
	private String format(String f, String s) {
		
		int j = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i  < f.length(); i++) {
			if (f.charAt(i) == '#') {
				if (j >= s.length()) {
					return sb.toString();
				}
				sb.append(s.charAt(j++));
			} else {
				sb.append(f.charAt(i));
			}
		}
		return sb.toString();
	}
}

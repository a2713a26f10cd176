package com.vellelia.yigo.common.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host platform: value conversions. Null converts to "", null, false and 0.
 */
public class TypeConvertor {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	public static String toString(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(DATE_PATTERNS[0]).format((Date) value);
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/** Dates as they are, numbers and digit strings as epoch millis, other text by the patterns above. */
	public static Date toDate(Object value) {
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new IllegalArgumentException("not a date: " + text);
	}

	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String text = toString(value).trim();
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	public static Long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String text = toString(value).trim();
		return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
	}
}

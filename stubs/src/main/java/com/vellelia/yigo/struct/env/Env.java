package com.vellelia.yigo.struct.env;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's context environment: named values put by the caller. The
 * stand-in sets no locale, so getLocale() answers null until "Locale" is put.
 */
public class Env {

	private final Map<String, Object> values = new HashMap<>();

	public String getLocale() {
		Object locale = values.get("Locale");
		return locale == null ? null : locale.toString();
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}

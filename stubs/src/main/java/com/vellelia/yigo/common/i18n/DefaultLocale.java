package com.vellelia.yigo.common.i18n;

/**
 * Stand-in for the host platform: the default locale, "zh-CN".
 */
public class DefaultLocale {

	private static final DefaultLocale INSTANCE = new DefaultLocale();

	public static DefaultLocale getDefaultLocale() {
		return INSTANCE;
	}

	public String getLocale() {
		return "zh-CN";
	}
}

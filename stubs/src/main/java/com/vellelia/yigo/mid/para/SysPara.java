package com.vellelia.yigo.mid.para;

/**
 * Stand-in for the host platform: system parameters, read from the setting yigo.syspara.&lt;name&gt;
 * (null when not set).
 */
public class SysPara {

	private static final SysPara INSTANCE = new SysPara();

	public static SysPara getInstance() {
		return INSTANCE;
	}

	public String get(String name) {
		return HostSpringContext.getEnvironment().getProperty("yigo.syspara." + name);
	}
}

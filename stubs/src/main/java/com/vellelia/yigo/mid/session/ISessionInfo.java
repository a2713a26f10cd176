package com.vellelia.yigo.mid.session;

import java.util.Map;

/**
 * Stand-in for the host platform: a login session (see SessionUtils.loginBackend).
 */
public interface ISessionInfo {

	Long getOperatorID();

	/** Mutable: the portal copies its HTTP session attributes into it. */
	Map<String, Object> getSessionParas();
}

package com.vellelia.yigo.mid.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform: a login session, and the in-memory store of all sessions by
 * client id (they live until logout or the end of the program).
 */
public class SessionInfo implements ISessionInfo {

	private static final Map<String, SessionInfo> SESSIONS = new ConcurrentHashMap<>();

	private final Long operatorID;

	private final Map<String, Object> sessionParas;

	public SessionInfo(Long operatorID, Map<String, Object> paras) {
		this.operatorID = operatorID;
		this.sessionParas = Collections.synchronizedMap(paras == null ? new HashMap<>() : new HashMap<>(paras));
	}

	@Override
	public Long getOperatorID() {
		return operatorID;
	}

	@Override
	public Map<String, Object> getSessionParas() {
		return sessionParas;
	}

	public static SessionInfo get(String clientID) {
		return clientID == null ? null : SESSIONS.get(clientID);
	}

	public static void put(String clientID, SessionInfo sessionInfo) {
		SESSIONS.put(clientID, sessionInfo);
	}

	public static void remove(String clientID) {
		if (clientID != null) {
			SESSIONS.remove(clientID);
		}
	}
}

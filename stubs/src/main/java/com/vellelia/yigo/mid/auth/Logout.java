package com.vellelia.yigo.mid.auth;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.session.SessionInfo;

/**
 * Stand-in for the host platform: ends the login session attached to a context.
 */
public class Logout {

	public void doLogout(DefaultContext ctx) {
		SessionInfo.remove(ctx.getClientID());
		ctx.setClientID(null);
	}
}

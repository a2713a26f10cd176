package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.SessionInfo;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the host platform: login sessions kept in memory by client id, and running work in a
 * new context (commit on success, rollback on failure, always closed).
 */
public class SessionUtils {

	public interface YigoRunnable<T> {
		T run(DefaultContext ctx) throws Throwable;
	}

	public interface YigoRunnableApi<T> extends YigoRunnable<T> {
	}

	/** Logs the operator with that Code in (looked up on a context of its own) and answers a new client id. */
	public static String loginBackend(DefaultContext ctx, String operatorCode, int mode, Map<String, Object> paras) throws Throwable {
		Long operatorID;
		DefaultContext own = ContextBuilder.create();
		try {
			DataTable dt = own.getDBManager().execPrepareQuery("select OID from SYS_Operator where Code=?", operatorCode);
			if (!dt.first()) {
				throw new RuntimeException("operator not found: " + operatorCode);
			}
			operatorID = dt.getLong("OID");
		} finally {
			own.close();
		}
		String clientID = UUID.randomUUID().toString();
		SessionInfo.put(clientID, new SessionInfo(operatorID, paras));
		return clientID;
	}

	/** The session of that client id, or null. */
	public static ISessionInfo getLoginSession(String clientID) {
		return SessionInfo.get(clientID);
	}

	/** Attaches the context to the session of that client id; false when there is none. */
	public static boolean attachSession(DefaultContext ctx, String clientID, int mode) {
		if (SessionInfo.get(clientID) == null) {
			return false;
		}
		ctx.setClientID(clientID);
		return true;
	}

	/** Runs in a new context, attached to the client's session when there is one. */
	public static <T> T processWithContext(String clientID, YigoRunnable<T> runnable) throws Throwable {
		DefaultContext ctx = ContextBuilder.create();
		try {
			attachSession(ctx, clientID, 1);
			T result = runnable.run(ctx);
			ctx.commit();
			return result;
		} catch (Throwable e) {
			ctx.rollback();
			throw e;
		} finally {
			ctx.close();
		}
	}

	/** As above; a checked failure comes out wrapped in a RuntimeException with its message. */
	public static <T> T processWithContext(String clientID, YigoRunnableApi<T> runnable) {
		try {
			return processWithContext(clientID, (YigoRunnable<T>) runnable);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}

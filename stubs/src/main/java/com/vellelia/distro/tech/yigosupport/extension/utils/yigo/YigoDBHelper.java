package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform: the JDBC URL of the database a context works on, read from its
 * connection.
 */
public class YigoDBHelper {

	public static String getJdbcUrl(DefaultContext ctx) throws Throwable {
		return ctx.getConnection().getMetaData().getURL();
	}
}

package com.vellelia.yigo.mid.util;

import javax.sql.DataSource;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform's context builder: new contexts on the application's DataSource
 * and metadata, which the stand-in's boot configuration hands over at start.
 */
public class ContextBuilder {

	private static volatile DataSource dataSource;
	private static volatile IMetaFactory metaFactory;

	public static void init(DataSource ds, IMetaFactory mf) {
		dataSource = ds;
		metaFactory = mf;
	}

	public static DataSource getDataSource() {
		return dataSource;
	}

	public static DefaultContext create() throws Throwable {
		if (dataSource == null) {
			throw new IllegalStateException("the stand-in host has not started: no DataSource");
		}
		return new DefaultContext(dataSource, metaFactory);
	}
}

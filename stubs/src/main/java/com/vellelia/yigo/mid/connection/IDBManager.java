package com.vellelia.yigo.mid.connection;

import java.util.List;

import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the host platform's DB manager: runs prepared SQL on the context's connection.
 */
public interface IDBManager {

	DataTable execPrepareQuery(String sql, Object... args) throws Throwable;

	DataTable execPrepareQuery(String sql, List<?> args) throws Throwable;

	int execPrepareUpdate(String sql, Object... args) throws Throwable;

	int execPrepareUpdate(String sql, List<?> args) throws Throwable;

	void commit() throws Throwable;
}

package com.vellelia.yigo.mid.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the host platform's DB manager: plain JDBC on the connection of a context.
 */
public class JdbcDBManager implements IDBManager {

	private final DefaultContext context;

	public JdbcDBManager(DefaultContext context) {
		this.context = context;
	}

	@Override
	public DataTable execPrepareQuery(String sql, Object... args) throws Throwable {
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			return new DataTable(rs);
		}
	}

	@Override
	public DataTable execPrepareQuery(String sql, List<?> args) throws Throwable {
		return execPrepareQuery(sql, args.toArray());
	}

	@Override
	public int execPrepareUpdate(String sql, Object... args) throws Throwable {
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	@Override
	public int execPrepareUpdate(String sql, List<?> args) throws Throwable {
		return execPrepareUpdate(sql, args.toArray());
	}

	@Override
	public void commit() throws Throwable {
		context.commit();
	}

	private PreparedStatement prepare(String sql, Object[] args) throws Throwable {
		Connection conn = context.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; args != null && i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
		} catch (Throwable e) {
			ps.close();
			throw e;
		}
		return ps;
	}
}

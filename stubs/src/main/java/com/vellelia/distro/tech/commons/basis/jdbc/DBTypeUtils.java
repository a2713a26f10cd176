package com.vellelia.distro.tech.commons.basis.jdbc;

/**
 * Stand-in for the host platform: limits a query to a row range, for the databases the stand-in
 * knows by their JDBC URL (H2, MySQL/MariaDB, PostgreSQL all take LIMIT ... OFFSET ...).
 */
public class DBTypeUtils {

	public static String adaptSqlRange(String sql, int offset, int count, String jdbcUrl) {
		if (jdbcUrl.startsWith("jdbc:h2:") || jdbcUrl.startsWith("jdbc:mysql:")
				|| jdbcUrl.startsWith("jdbc:mariadb:") || jdbcUrl.startsWith("jdbc:postgresql:")) {
			return sql + " LIMIT " + count + " OFFSET " + offset;
		}
		throw new UnsupportedOperationException("no row range for database " + jdbcUrl);
	}
}

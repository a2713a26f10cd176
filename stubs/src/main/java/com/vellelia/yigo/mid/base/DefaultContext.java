package com.vellelia.yigo.mid.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.connection.JdbcDBManager;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.env.Env;

/**
 * Stand-in for the host platform's context: one JDBC connection (auto-commit off, taken from the
 * DataSource on first use) with its transaction, the environment, the metadata, the formula
 * parser, the document that Macro_MidSave() saves and the login session (client id) attached.
 * A context made from a parent shares the parent's connection and transaction; only the context
 * that opened the connection closes it.
 */
public class DefaultContext {

	private final DataSource dataSource;
	private final IMetaFactory metaFactory;
	/** the context whose connection this one uses: itself, or the first context of the chain */
	private final DefaultContext owner;
	private DefaultContext parentContext;
	private Connection connection;
	private boolean closed;
	private final Env env;
	private Document document;
	private String clientID;

	public DefaultContext(DataSource dataSource, IMetaFactory metaFactory) {
		this.dataSource = dataSource;
		this.metaFactory = metaFactory;
		this.owner = this;
		this.env = new Env();
	}

	public DefaultContext(DefaultContext parent) {
		this.dataSource = parent.dataSource;
		this.metaFactory = parent.metaFactory;
		this.owner = parent.owner;
		this.parentContext = parent;
		this.env = parent.env;
		this.clientID = parent.clientID;
	}

	public Connection getConnection() throws Throwable {
		if (owner != this) {
			return owner.getConnection();
		}
		if (closed) {
			throw new IllegalStateException("context is closed");
		}
		if (connection == null) {
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
		}
		return connection;
	}

	public IDBManager getDBManager() {
		return new JdbcDBManager(this);
	}

	public long applyNewOID() throws Throwable {
		try (Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("select next value for yigo_oid_seq")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	public void commit() throws Throwable {
		if (owner.connection != null) {
			owner.connection.commit();
		}
	}

	public void rollback() throws Throwable {
		if (owner.connection != null) {
			owner.connection.rollback();
		}
	}

	/** Closes the connection (rolling back what was not committed); a second close does nothing. */
	public void close() throws Throwable {
		if (owner != this || closed) {
			return;
		}
		closed = true;
		if (connection != null) {
			try {
				connection.rollback();
			} finally {
				connection.close();
				connection = null;
			}
		}
	}

	public void setParentContext(DefaultContext parentContext) {
		this.parentContext = parentContext;
	}

	public Env getEnv() {
		return env;
	}

	public VE getVE() {
		return new VE(this, metaFactory);
	}

	public MidParser getMidParser() {
		return new MidParser(this);
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
}

package com.vellelia.yigo.mid.document;

import java.util.ArrayList;
import java.util.List;

import com.vellelia.yigo.common.i18n.DefaultLocale;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the host platform's document saver, on the context's connection (no commit). A new
 * document inserts its head row under a new OID and its detail rows under new OIDs with SOID = the
 * head OID; a loaded one updates its head row and replaces its detail rows. The OIDs are written
 * back into the rows and the document, which then counts as loaded.
 */
public class SaveData {

	private final MetaDataObject mo;
	private final Document doc;

	/** filter: not used by the stand-in. */
	public SaveData(MetaDataObject mo, Object filter, Document doc) {
		this.mo = mo;
		this.doc = doc;
	}

	public void save(DefaultContext ctx) throws Throwable {
		IDBManager db = ctx.getDBManager();
		MetaTable headTable = mo.getMainTable();
		DataTable head = doc.get(headTable.getKey());
		long oid = doc.isNew() ? ctx.applyNewOID() : doc.getOID();
		int keep = head.getPos();
		for (int r = 0; r < head.size(); r++) {
			head.setPos(r);
			if (doc.isNew()) {
				head.setLong("OID", oid);
				insert(db, headTable.getKey(), head);
			} else {
				update(db, headTable.getKey(), head, oid);
			}
		}
		saveName(ctx, db, headTable.getKey(), head, oid);
		head.setPos(keep);
		for (MetaTable table : mo.getTables()) {
			if (table.getTableMode() != MetaTable.DETAIL) {
				continue;
			}
			DataTable detail = doc.get(table.getKey());
			if (!doc.isNew()) {
				db.execPrepareUpdate("delete from " + table.getKey() + " where SOID = ?", oid);
			}
			keep = detail.getPos();
			for (int r = 0; r < detail.size(); r++) {
				detail.setPos(r);
				if (detail.getLong("OID") == null) {
					detail.setLong("OID", ctx.applyNewOID());
				}
				detail.setLong("SOID", oid);
				insert(db, table.getKey(), detail);
			}
			detail.setPos(keep);
		}
		doc.setOID(oid);
		doc.setModified();
	}

	/**
	 * As the platform does for a multilingual name: a head with a Name column whose table has a
	 * language table {@code <table>_t} keeps the name there too, under SrcLangOID = OID and Lang =
	 * the context's locale (else the default one).
	 */
	private static void saveName(DefaultContext ctx, IDBManager db, String table, DataTable head, long oid) throws Throwable {
		DataTable langTable = db.execPrepareQuery("select count(*) n from information_schema.tables where lower(table_name) = ?", (table + "_t").toLowerCase());
		boolean hasName = false;
		for (int i = 0; i < head.getMetaData().getColumnCount(); i++) {
			hasName |= "name".equalsIgnoreCase(head.getMetaData().getColumnInfo(i).getColumnKey());
		}
		if (!hasName || !head.first() || !langTable.first() || langTable.getInt("n") == 0) {
			return;
		}
		String lang = ctx.getEnv().getLocale() == null ? DefaultLocale.getDefaultLocale().getLocale() : ctx.getEnv().getLocale();
		db.execPrepareUpdate("delete from " + table + "_t where SrcLangOID = ? and Lang = ?", oid, lang);
		db.execPrepareUpdate("insert into " + table + "_t (OID, SrcLangOID, Lang, Name) values (?, ?, ?, ?)", ctx.applyNewOID(), oid, lang, head.getString("Name"));
	}

	/** Inserts the current row, with the columns that hold a value (the others keep their defaults). */
	private static void insert(IDBManager db, String table, DataTable dt) throws Throwable {
		DataTableMetaData md = dt.getMetaData();
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < md.getColumnCount(); i++) {
			String col = md.getColumnInfo(i).getColumnKey();
			Object value = dt.getObject(col);
			if (value != null) {
				cols.append(values.isEmpty() ? "" : ",").append('`').append(col).append('`');
				marks.append(values.isEmpty() ? "?" : ",?");
				values.add(value);
			}
		}
		db.execPrepareUpdate("insert into " + table + " (" + cols + ") values (" + marks + ")", values);
	}

	/** Updates every column but OID of the current row, in the row whose OID is oid. */
	private static void update(IDBManager db, String table, DataTable dt, long oid) throws Throwable {
		DataTableMetaData md = dt.getMetaData();
		StringBuilder sets = new StringBuilder();
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < md.getColumnCount(); i++) {
			String col = md.getColumnInfo(i).getColumnKey();
			if (!"oid".equalsIgnoreCase(col)) {
				sets.append(values.isEmpty() ? "" : ",").append('`').append(col).append("`=?");
				values.add(dt.getObject(col));
			}
		}
		values.add(oid);
		db.execPrepareUpdate("update " + table + " set " + sets + " where OID = ?", values);
	}
}

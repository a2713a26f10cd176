package com.vellelia.yigo.mid.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the host platform's document loader: the head row of a data object by OID (the
 * cursor on it) and its detail rows by SOID, on the context's connection.
 */
public class LoadData {

	private final String key;
	private final long oid;

	public LoadData(String key, long oid) {
		this.key = key;
		this.oid = oid;
	}

	/** The stand-in always loads into a new document, whatever doc is given. */
	public Document load(DefaultContext ctx, Document doc) throws Throwable {
		MetaDataObject mo = ctx.getVE().getMetaFactory().getDataObject(key);
		Document loaded = new Document(mo, oid, false);
		for (MetaTable table : mo.getTables()) {
			boolean head = table.getTableMode() == MetaTable.HEAD;
			DataTable dt = ctx.getDBManager().execPrepareQuery(
					"select * from " + table.getKey() + (head ? " where OID = ?" : " where SOID = ? order by OID"), oid);
			if (head && !dt.first()) {
				throw new IllegalArgumentException(key + ": no " + table.getKey() + " row with OID " + oid);
			}
			loaded.put(table.getKey(), dt);
		}
		return loaded;
	}
}

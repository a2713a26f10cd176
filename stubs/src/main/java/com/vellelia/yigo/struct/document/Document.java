package com.vellelia.yigo.struct.document;

import java.util.LinkedHashMap;
import java.util.Map;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Stand-in for the host platform's document: the data tables of one data object instance (keyed
 * by table name, matched case-insensitively), its OID (-1 until saved) and whether it is new.
 */
public class Document {

	private final MetaDataObject metaDataObject;
	private final Map<String, DataTable> tables = new LinkedHashMap<>();
	private long oid = -1;
	private boolean isNew;

	public Document(MetaDataObject metaDataObject, long oid, boolean isNew) {
		this.metaDataObject = metaDataObject;
		this.oid = oid;
		this.isNew = isNew;
	}

	public MetaDataObject getMetaDataObject() {
		return metaDataObject;
	}

	public void put(String tableKey, DataTable table) {
		tables.put(tableKey.toLowerCase(), table);
	}

	public DataTable get(String tableKey) {
		return tables.get(tableKey.toLowerCase());
	}

	public void setNew() {
		isNew = true;
	}

	/** Marks a loaded document as changed: a save updates it. */
	public void setModified() {
		isNew = false;
	}

	public boolean isNew() {
		return isNew;
	}

	public long getOID() {
		return oid;
	}

	public void setOID(long oid) {
		this.oid = oid;
	}
}

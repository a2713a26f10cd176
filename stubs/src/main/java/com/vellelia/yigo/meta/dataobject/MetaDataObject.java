package com.vellelia.yigo.meta.dataobject;

import java.util.List;

/**
 * Stand-in for the host platform's data object, read from a DataObject element: its key and its
 * tables (one head table, any number of detail tables).
 */
public class MetaDataObject {

	private final String key;
	private final List<MetaTable> tables;

	public MetaDataObject(String key, List<MetaTable> tables) {
		this.key = key;
		this.tables = tables;
	}

	public String getKey() {
		return key;
	}

	public List<MetaTable> getTables() {
		return tables;
	}

	public MetaTable getMainTable() {
		for (MetaTable table : tables) {
			if (table.getTableMode() == MetaTable.HEAD) {
				return table;
			}
		}
		throw new IllegalStateException("data object " + key + " has no head table");
	}
}

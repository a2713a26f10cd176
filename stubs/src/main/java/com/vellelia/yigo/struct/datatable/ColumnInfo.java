package com.vellelia.yigo.struct.datatable;

/**
 * Stand-in for the host platform's column info: the key (label) of one data table column.
 */
public class ColumnInfo {

	private final String columnKey;

	ColumnInfo(String columnKey) {
		this.columnKey = columnKey;
	}

	public String getColumnKey() {
		return columnKey;
	}
}

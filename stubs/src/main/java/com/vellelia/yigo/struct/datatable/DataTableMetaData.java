package com.vellelia.yigo.struct.datatable;

import java.util.List;

/**
 * Stand-in for the host platform's data table metadata: the column labels of a data table.
 */
public class DataTableMetaData {

	private final List<String> columns;

	DataTableMetaData(List<String> columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnInfo getColumnInfo(int i) {
		return new ColumnInfo(columns.get(i));
	}
}

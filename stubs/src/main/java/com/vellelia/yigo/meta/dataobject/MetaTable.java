package com.vellelia.yigo.meta.dataobject;

/**
 * Stand-in for the host platform's table of a data object: the database table name (Key) and its
 * mode (0 = head, 1 = detail).
 */
public class MetaTable {

	public static final int HEAD = 0;
	public static final int DETAIL = 1;

	private final String key;
	private final int tableMode;

	public MetaTable(String key, int tableMode) {
		this.key = key;
		this.tableMode = tableMode;
	}

	public String getKey() {
		return key;
	}

	public int getTableMode() {
		return tableMode;
	}
}

package com.vellelia.yigo.struct.dict;

/**
 * Stand-in for the host platform's dictionary item: the OID of a dictionary row.
 */
public class Item {

	private final long id;

	public Item(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}
}

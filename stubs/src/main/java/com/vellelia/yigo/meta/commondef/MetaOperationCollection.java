package com.vellelia.yigo.meta.commondef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.vellelia.yigo.meta.base.KeyPairCompositeObject;

/**
 * Stand-in for the host platform's operation collection of a form, read from an
 * OperationCollection element: its Operation (and nested OperationCollection) children in order.
 */
public class MetaOperationCollection extends KeyPairCompositeObject {

	private final List<KeyPairCompositeObject> items = new ArrayList<>();

	public MetaOperationCollection(String key, String caption, String enable) {
		super(key, caption, enable);
	}

	public void add(KeyPairCompositeObject item) {
		items.add(item);
	}

	public Iterator<KeyPairCompositeObject> iterator() {
		return items.iterator();
	}
}

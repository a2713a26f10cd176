package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.commondef.MetaOperationCollection;

/**
 * Stand-in for the host platform's form metadata, read from a Form element: its key and its
 * operation collection (null when the form has none).
 */
public class MetaForm {

	private final String key;
	private final MetaOperationCollection operationCollection;

	public MetaForm(String key, MetaOperationCollection operationCollection) {
		this.key = key;
		this.operationCollection = operationCollection;
	}

	public String getKey() {
		return key;
	}

	public MetaOperationCollection getOperationCollection() {
		return operationCollection;
	}
}

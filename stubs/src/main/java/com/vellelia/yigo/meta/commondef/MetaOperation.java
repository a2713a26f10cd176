package com.vellelia.yigo.meta.commondef;

import com.vellelia.yigo.meta.base.KeyPairCompositeObject;

/**
 * Stand-in for the host platform's form operation, read from an Operation element (Key, Caption,
 * Enable).
 */
public class MetaOperation extends KeyPairCompositeObject {

	public MetaOperation(String key, String caption, String enable) {
		super(key, caption, enable);
	}
}

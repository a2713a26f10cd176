package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform's keyed metadata node (operations and operation collections).
 */
public abstract class KeyPairCompositeObject extends AbstractCompositeObject {

	private final String key;

	protected KeyPairCompositeObject(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}

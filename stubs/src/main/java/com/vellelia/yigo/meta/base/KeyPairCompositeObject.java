package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform's keyed metadata node with caption and Enable (operations and operation collections).
 */
public abstract class KeyPairCompositeObject extends AbstractCompositeObject {

	private final String key;
	private final String caption;
	private final String enable;

	protected KeyPairCompositeObject(String key, String caption, String enable) {
		this.key = key;
		this.caption = caption;
		this.enable = enable;
	}

	@Override
	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public String getEnable() {
		return enable;
	}
}

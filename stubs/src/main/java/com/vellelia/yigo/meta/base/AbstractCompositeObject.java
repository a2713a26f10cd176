package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform's base of metadata nodes that hold children (entries and their
 * items): each node has a key.
 */
public abstract class AbstractCompositeObject {

	public abstract String getKey();
}

package com.vellelia.yigo.meta.entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.vellelia.yigo.meta.base.AbstractCompositeObject;

/**
 * Stand-in for the host platform's menu entry, read from an Entry element: key, caption, the
 * Visible formula (null when absent) and its Entry / EntryItem children in order.
 */
public class MetaEntry extends AbstractCompositeObject {

	private final String key;
	private final String caption;
	private final String visible;
	private final List<AbstractCompositeObject> children = new ArrayList<>();

	public MetaEntry(String key, String caption, String visible) {
		this.key = key;
		this.caption = caption;
		this.visible = visible;
	}

	@Override
	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public String getVisible() {
		return visible;
	}

	public void add(AbstractCompositeObject child) {
		children.add(child);
	}

	/** The direct child with that key, or null. */
	public AbstractCompositeObject findBy(String key) {
		for (AbstractCompositeObject child : children) {
			if (key.equals(child.getKey())) {
				return child;
			}
		}
		return null;
	}

	public Iterator<AbstractCompositeObject> iterator() {
		return children.iterator();
	}

	public int size() {
		return children.size();
	}
}

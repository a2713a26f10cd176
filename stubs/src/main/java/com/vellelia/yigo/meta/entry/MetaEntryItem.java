package com.vellelia.yigo.meta.entry;

import com.vellelia.yigo.meta.base.AbstractCompositeObject;

/**
 * Stand-in for the host platform's menu item, read from an EntryItem element: key, caption, form
 * key, the Visible formula and the Parameters text (e.g. "url=/site/home.html;showMsg=true"), each
 * null when absent.
 */
public class MetaEntryItem extends AbstractCompositeObject {

	private final String key;
	private final String caption;
	private final String formKey;
	private final String visible;
	private final String parameters;

	public MetaEntryItem(String key, String caption, String formKey, String visible, String parameters) {
		this.key = key;
		this.caption = caption;
		this.formKey = formKey;
		this.visible = visible;
		this.parameters = parameters;
	}

	@Override
	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public String getFormKey() {
		return formKey;
	}

	public String getVisible() {
		return visible;
	}

	public String getParameters() {
		return parameters;
	}
}

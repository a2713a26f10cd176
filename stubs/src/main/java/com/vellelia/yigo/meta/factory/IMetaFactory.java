package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.form.MetaForm;

/**
 * Stand-in for the host platform's metadata factory: data objects, forms and entry trees of the
 * loaded solutions.
 */
public interface IMetaFactory {

	/** The data object with that key; an unknown key is an error. */
	MetaDataObject getDataObject(String key) throws Throwable;

	/** The form with that key; an unknown key is an error. */
	MetaForm getMetaForm(String formKey) throws Throwable;

	/** The entry tree of that project, or null. */
	MetaEntry getMetaEntry(String projectKey) throws Throwable;
}

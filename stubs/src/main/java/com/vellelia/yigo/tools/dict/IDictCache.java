package com.vellelia.yigo.tools.dict;

import com.vellelia.yigo.struct.dict.Item;

/**
 * Stand-in for the host platform's dictionary cache: finds a dictionary item by a field value.
 */
public interface IDictCache {

	/**
	 * The item of dictionary itemKey whose head-table row has value in column fieldKey, or null.
	 * The further arguments (filter, root, state mask, form and field of the caller, type) are not
	 * used by the stand-in.
	 */
	Item locate(String itemKey, String fieldKey, Object value, Object filter, Object root, int stateMask,
			Object formKey, Object sourceFieldKey, int type) throws Throwable;
}

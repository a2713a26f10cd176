package com.vellelia.yigo.tools.dict;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.dict.Item;

/**
 * Stand-in for the host platform's dictionary cache: it caches nothing and looks the item up in
 * the dictionary's head table on the context's connection.
 */
public class DictCache implements IDictCache {

	private final DefaultContext context;
	private final IMetaFactory metaFactory;

	public DictCache(DefaultContext context, IMetaFactory metaFactory) {
		this.context = context;
		this.metaFactory = metaFactory;
	}

	@Override
	public Item locate(String itemKey, String fieldKey, Object value, Object filter, Object root, int stateMask,
			Object formKey, Object sourceFieldKey, int type) throws Throwable {
		String table = metaFactory.getDataObject(itemKey).getMainTable().getKey();
		DataTable dt = context.getDBManager().execPrepareQuery(
				"select OID from " + table + " where `" + fieldKey + "` = ?", value);
		return dt.first() ? new Item(dt.getLong("OID")) : null;
	}
}

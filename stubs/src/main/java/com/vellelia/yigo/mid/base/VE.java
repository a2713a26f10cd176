package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.tools.dict.DictCache;
import com.vellelia.yigo.tools.dict.IDictCache;

/**
 * Stand-in for the host platform's virtual environment of a context: its metadata and its
 * dictionary look-up (on the context's connection).
 */
public class VE {

	private final DefaultContext context;
	private final IMetaFactory metaFactory;

	VE(DefaultContext context, IMetaFactory metaFactory) {
		this.context = context;
		this.metaFactory = metaFactory;
	}

	public IMetaFactory getMetaFactory() {
		return metaFactory;
	}

	public IDictCache getDictCache() {
		return new DictCache(context, metaFactory);
	}
}

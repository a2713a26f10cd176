package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the host platform's formula parser. It knows only the formulas the project uses:
 * "true", "false" and "Macro_MidSave()" (saves the context's document); any other is refused.
 */
public class MidParser {

	private final DefaultContext context;

	MidParser(DefaultContext context) {
		this.context = context;
	}

	public Object eval(int scope, String formula) throws Throwable {
		String f = formula == null ? "" : formula.trim();
		if ("true".equals(f)) {
			return Boolean.TRUE;
		}
		if ("false".equals(f)) {
			return Boolean.FALSE;
		}
		if ("Macro_MidSave()".equals(f)) {
			Document doc = context.getDocument();
			if (doc == null) {
				throw new IllegalStateException("Macro_MidSave(): the context holds no document");
			}
			new SaveData(doc.getMetaDataObject(), null, doc).save(context);
			return Boolean.TRUE;
		}
		throw new UnsupportedOperationException("the stand-in host cannot evaluate the formula: " + formula);
	}
}

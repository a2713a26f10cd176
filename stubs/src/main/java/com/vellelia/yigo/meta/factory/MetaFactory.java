package com.vellelia.yigo.meta.factory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.vellelia.yigo.meta.base.KeyPairCompositeObject;
import com.vellelia.yigo.meta.commondef.MetaOperation;
import com.vellelia.yigo.meta.commondef.MetaOperationCollection;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.form.MetaForm;

/**
 * Stand-in for the host platform's metadata factory: holds the metadata read from plain XML files.
 * The root element decides the kind: Entry (an entry tree, keyed by its project key), Form (with
 * its OperationCollection) or DataObject (with its Table elements); other files are skipped.
 */
public class MetaFactory implements IMetaFactory {

	private final Map<String, MetaDataObject> dataObjects = new ConcurrentHashMap<>();
	private final Map<String, MetaForm> forms = new ConcurrentHashMap<>();
	private final Map<String, MetaEntry> entries = new ConcurrentHashMap<>();

	/** Reads one metadata file; answers false when its root element is none of the known kinds. */
	public boolean load(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		switch (root.getTagName()) {
		case "Entry":
			entries.put(attr(root, "Key"), readEntry(root));
			return true;
		case "Form":
			MetaOperationCollection operations = null;
			for (Element e : children(root)) {
				if ("OperationCollection".equals(e.getTagName())) {
					operations = readOperations(e);
				}
			}
			forms.put(attr(root, "Key"), new MetaForm(attr(root, "Key"), operations));
			return true;
		case "DataObject":
			List<MetaTable> tables = new ArrayList<>();
			for (Element e : children(root)) {
				if ("Table".equals(e.getTagName())) {
					String mode = attr(e, "TableMode");
					tables.add(new MetaTable(attr(e, "Key"), mode == null ? MetaTable.HEAD : Integer.parseInt(mode)));
				}
			}
			dataObjects.put(attr(root, "Key"), new MetaDataObject(attr(root, "Key"), tables));
			return true;
		default:
			return false;
		}
	}

	@Override
	public MetaDataObject getDataObject(String key) throws Throwable {
		return find(dataObjects, key, "data object");
	}

	@Override
	public MetaForm getMetaForm(String formKey) throws Throwable {
		return find(forms, formKey, "form");
	}

	private static <T> T find(Map<String, T> metas, String key, String kind) {
		T meta = metas.get(key);
		if (meta == null) {
			throw new IllegalArgumentException("no " + kind + " " + key + " in the loaded solutions");
		}
		return meta;
	}

	@Override
	public MetaEntry getMetaEntry(String projectKey) throws Throwable {
		return entries.get(projectKey);
	}

	private static MetaEntry readEntry(Element el) {
		MetaEntry entry = new MetaEntry(attr(el, "Key"), attr(el, "Caption"), attr(el, "Visible"));
		for (Element e : children(el)) {
			if ("Entry".equals(e.getTagName())) {
				entry.add(readEntry(e));
			} else if ("EntryItem".equals(e.getTagName())) {
				entry.add(new MetaEntryItem(attr(e, "Key"), attr(e, "Caption"), attr(e, "FormKey"),
						attr(e, "Visible"), attr(e, "Parameters")));
			}
		}
		return entry;
	}

	private static MetaOperationCollection readOperations(Element el) {
		MetaOperationCollection collection = new MetaOperationCollection(attr(el, "Key"), attr(el, "Caption"),
				attr(el, "Enable"));
		for (Element e : children(el)) {
			KeyPairCompositeObject item = null;
			if ("Operation".equals(e.getTagName())) {
				item = new MetaOperation(attr(e, "Key"), attr(e, "Caption"), attr(e, "Enable"));
			} else if ("OperationCollection".equals(e.getTagName())) {
				item = readOperations(e);
			}
			if (item != null) {
				collection.add(item);
			}
		}
		return collection;
	}

	private static List<Element> children(Element el) {
		List<Element> list = new ArrayList<>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The attribute's value, or null when it is absent. */
	private static String attr(Element el, String name) {
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}
}

package com.vellelia.yigo.tools.document;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the host platform's document tools: a new, empty document of a data object. Its
 * tables carry the columns of the database tables (read on a connection of its own).
 */
public class DocumentUtil {

	/** The head table gets one empty row with the cursor on it; detail tables are empty. */
	public static Document newDocument(MetaDataObject mo) throws Throwable {
		Document doc = new Document(mo, -1, true);
		try (Connection conn = ContextBuilder.getDataSource().getConnection(); Statement st = conn.createStatement()) {
			for (MetaTable table : mo.getTables()) {
				DataTable dt;
				try (ResultSet rs = st.executeQuery("select * from " + table.getKey() + " where 1=0")) {
					dt = new DataTable(rs);
				}
				if (table.getTableMode() == MetaTable.HEAD) {
					dt.append();
				}
				doc.put(table.getKey(), dt);
			}
		}
		return doc;
	}
}

package com.vellelia.yigo.struct.datatable;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's data table: the rows of a query or of a document table, held in
 * memory, with a cursor that starts before the first row. Column names match case-insensitively.
 */
public class DataTable {

	private final List<String> columns = new ArrayList<>();
	private final Map<String, Integer> index = new HashMap<>();
	private final List<Object[]> rows = new ArrayList<>();
	private int pos = -1;

	public DataTable(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String label = md.getColumnLabel(i);
			columns.add(label);
			index.putIfAbsent(label.toLowerCase(), i - 1);
		}
		while (rs.next()) {
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < row.length; i++) {
				Object v = rs.getObject(i + 1);
				if (v instanceof Clob) {
					v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
				} else if (v instanceof Blob) {
					v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
				}
				row[i] = v;
			}
			rows.add(row);
		}
	}

	public int size() {
		return rows.size();
	}

	public boolean first() {
		pos = rows.isEmpty() ? -1 : 0;
		return pos == 0;
	}

	public boolean next() {
		if (pos + 1 < rows.size()) {
			pos++;
			return true;
		}
		pos = rows.size();
		return false;
	}

	public void beforeFirst() {
		pos = -1;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	/** Adds an empty row at the end and moves onto it. */
	public int append() {
		rows.add(new Object[columns.size()]);
		pos = rows.size() - 1;
		return pos;
	}

	/** Same as append(): the row order has no meaning to the stand-in. */
	public int insert() {
		return append();
	}

	/** Removes the current row; the next next() reaches the row after it. */
	public void delete() {
		rows.remove(current());
		pos--;
	}

	public Object getObject(String column) {
		return rows.get(current())[col(column)];
	}

	public String getString(String column) {
		Object v = getObject(column);
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		return v == null ? null : v.toString();
	}

	public Integer getInt(String column) {
		Number n = toNumber(getObject(column), column);
		return n == null ? null : n.intValue();
	}

	public Long getLong(String column) {
		Number n = toNumber(getObject(column), column);
		return n == null ? null : n.longValue();
	}

	private void set(String column, Object value) {
		rows.get(current())[col(column)] = value;
	}

	public void setString(String column, String value) {
		set(column, value);
	}

	public void setInt(String column, Integer value) {
		set(column, value);
	}

	public void setLong(String column, Long value) {
		set(column, value);
	}

	public DataTableMetaData getMetaData() {
		return new DataTableMetaData(columns);
	}

	/** The rows as a JSON array of objects, column label to value. */
	public String toJSON() {
		StringBuilder sb = new StringBuilder("[");
		for (int r = 0; r < rows.size(); r++) {
			sb.append(r > 0 ? ",{" : "{");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				quote(sb, columns.get(i)).append(':');
				Object v = rows.get(r)[i];
				if (v == null || v instanceof Number || v instanceof Boolean) {
					sb.append(v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v));
				} else {
					quote(sb, v.toString());
				}
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static StringBuilder quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"');
	}

	private int current() {
		if (pos < 0 || pos >= rows.size()) {
			throw new IllegalStateException("DataTable has no current row");
		}
		return pos;
	}

	private int col(String column) {
		Integer i = index.get(column.toLowerCase());
		if (i == null) {
			throw new IllegalArgumentException("DataTable has no column " + column);
		}
		return i;
	}

	private static Number toNumber(Object v, String column) {
		if (v == null || v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("DataTable column " + column + " is not a number: " + s);
		}
	}
}

/*
 * Turns the filter entries under CONDITIONS_INFO into AND clauses appended to the SQL buffer. For
 * each clause it adds the matching bind values to parameters, in placeholder order. The first two
 * characters of each key pick the operator, and the rest names the column.
 */
package com.vellelia.yigo2.distro.portal.util;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Sql通用查询util
 */
public class SqlConditionUtil {

	// 条件字段名只允许普通的(可带表别名的)列名
	private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]*$");

	/**
	 * 设置sql查询条件
	 */
	public static List<Object> setSqlParameter(DefaultContext context, StringBuffer sql, JSONObject json,  List<Object> parameters) throws Throwable {
		JSONObject js = json.getJSONObject("CONDITIONS_INFO");
		Iterator<?> it = js.keySet().iterator();
		while(it.hasNext()) {
			String key = (String) it.next();
			// A key shorter than two characters throws StringIndexOutOfBoundsException here. Keys
			// with an unknown prefix fall through the switch and add nothing.
			String flag = key.substring(0, 2);
			String dataKey = key.substring(2, key.length());
			// Only plain or dotted column names get through, since the name is pasted into the SQL
			// text. A key such as "V_a b" is skipped.
			if (!COLUMN_NAME.matcher(dataKey).matches()) {
				continue;
			}
			switch(flag) {
				// For example, "V_T.Name":"ab" appends " AND T.Name like ?" and adds "%ab%". Blank
				// values are skipped.
				case "V_":
					if (StringUtils.isNotBlank(TypeConvertor.toString(js.get(key)))) {
						sql.append(" AND " + dataKey + " like ?");
						parameters.add("%" + TypeConvertor.toString(js.get(key)) + "%");
					}
					break;
				case "L_":
					if (StringUtils.isNotBlank(TypeConvertor.toString(js.get(key)))) {
						sql.append(" AND " + dataKey + " = ?");
						parameters.add(TypeConvertor.toString(js.get(key)));
					}
					break;
				case "D_":
					// The array must hold at least two elements. A single-element array throws on
					// get(1). When the start date is blank, no clause is added.
					if (js.getJSONArray(key) != null && js.getJSONArray(key).size() != 0) {
						Date startDate = TypeConvertor.toDate(js.getJSONArray(key).get(0));
						Date endDate = TypeConvertor.toDate(js.getJSONArray(key).get(1));
						if (StringUtils.isNotBlank(TypeConvertor.toString(startDate))) {
							sql.append(" AND " + dataKey + " BETWEEN ? and ? ");
							parameters.add(startDate);
							parameters.add(endDate);
						}
					}
					break;
			}
		}
		return parameters;
	}
}

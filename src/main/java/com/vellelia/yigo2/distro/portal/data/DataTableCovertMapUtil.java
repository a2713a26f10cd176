/*
 * Copies the DataTable's current row into a caller-supplied map, keyed by column key, and returns
 * that same map.
 */
package com.vellelia.yigo2.distro.portal.data;

import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.Map;

/**
 * @Description：DataTableCovertMapUtil
 */
public class DataTableCovertMapUtil {
    /**
     *
     * @param map 目标map
     * @param dt  源DataTable
     * @return map
     */
    public static Map<String, Object> tableConvertMap(Map<String, Object> map,DataTable dt){
        // Columns are read in metadata order from the current row, so the caller must position the
        // cursor first. Existing entries with the same key are overwritten.
        int columnCount = dt.getMetaData().getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String key = dt.getMetaData().getColumnInfo(i).getColumnKey();
            Object value = dt.getObject(key);
            map.put(key, value);
        }
        return map;
    }

}

/*
 * Loads the enabled banner images from ESRM_Slideshow, ordered by Rank, for the public portal's
 * getslideshowlist endpoint.
 */
package com.vellelia.yigo2.distro.portal.data;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description：SRMSlideshow
 */
public class SRMSlideshow {

    /**
     * <p>
     * 展示启用的 Banner 图列表
     *
     * @param _context 上下文
     * @return
     * @throws Throwable
     */
    public static List<Object> getSlideshow(DefaultContext _context) throws Throwable {
        List<Object> list = new ArrayList<Object>();
        // 启用状态的banner图
        int enable = 1;
        // The enable flag is bound as the query parameter. Rank is backquoted so the database
        // reads it as a column name.
        String selectSql = "select name,picture from ESRM_Slideshow where enable = ? order by `Rank` asc";
        DataTable dt = _context.getDBManager().execPrepareQuery(selectSql, enable);
        // Resets the cursor so the first next() lands on the first row.
        dt.beforeFirst();
        while (dt.next()) {
            Map<String, String> map = new HashMap<String, String>();
            // Each row becomes a map with the single key PICTURE. An empty table gives an empty
            // list.
            map.put("PICTURE", dt.getString("picture"));
            list.add(map);
        }
        return list;
    }

}

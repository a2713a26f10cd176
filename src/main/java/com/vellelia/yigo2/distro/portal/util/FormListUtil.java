/*
 * A Spring component that finds the query settings entry for a given name. It searches the list
 * held by the FormListConfig bean, which it reads from the Spring context on every call.
 */
package com.vellelia.yigo2.distro.portal.util;

import com.vellelia.yigo2.distro.portal.config.FormListConfig;
import com.vellelia.yigo2.distro.portal.config.QuerySqlVO;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FormListUtil {

    public static FormListUtil getInstance() {
        return SpringContextUtil.getBean(FormListUtil.class);
    }

    public QuerySqlVO getQuerySqlVO(String name){
        FormListConfig formListCgf = SpringContextUtil.getBean(FormListConfig.class);
        List<QuerySqlVO> list = formListCgf.getFormkey();
        // This is a linear scan, and the first entry whose name matches wins. It returns null when
        // nothing matches. A null name throws NullPointerException as soon as the list has an
        // entry.
        for(QuerySqlVO vo : list){
            if(name.equals(vo.getName())){
                return vo;
            }
        }
        return null;
    }
}

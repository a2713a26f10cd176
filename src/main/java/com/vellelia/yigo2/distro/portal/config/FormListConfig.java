package com.vellelia.yigo2.distro.portal.config;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @description: 右边页面有权限查看的表单列表 从配置文件中获取
 **/
@Component
@ConfigurationProperties(prefix = "vellelia.srm")
public class FormListConfig {
    /**
     * Bound from vellelia.srm.formkey. The field has no initializer, so this returns null when
     * that key is not configured.
     */
    public List<QuerySqlVO> getFormkey() {
        return formkey;
    }

    public void setFormkey(List<QuerySqlVO> formkey) {
        this.formkey = formkey;
    }

    public List<QuerySqlVO> formkey;

}

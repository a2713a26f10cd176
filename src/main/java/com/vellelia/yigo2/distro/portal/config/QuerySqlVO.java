/*
 * Mutable pair with a no-arg constructor and setters, the shape that list-element binding needs;
 * both fields stay null until they are set.
 */
package com.vellelia.yigo2.distro.portal.config;

/**
 * @description: 表单查询语句 从配置文件 vellelia.srm.formkey[*] 中获取
 **/
public class QuerySqlVO {

    private String name;//表单标识

    private String sql;//查询语句

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}

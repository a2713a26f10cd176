/*
 * Holds the base paths used by the controllers' request mappings. Each is the empty URL_SRM_BASIS
 * prefix plus a /portal path, so changing that prefix moves every mapping built from these
 * constants.
 */
package com.vellelia.yigo2.distro.portal.controller;

/**
 * yigo页面访问路径的常量
 */
public class SrmRequestMappingUrl {

    public static final String URL_SRM_BASIS = "";

    // 入口的别名定义
    public static final String URL_ENTRY = URL_SRM_BASIS + "/portal/entry";

    public static final String URL_ROLE = URL_SRM_BASIS + "/portal/role";

    public static final String URL_RIGHTS = URL_SRM_BASIS + "/portal/rights";

    public static final String URL_SUPPLIER = URL_SRM_BASIS + "/portal/sub/supplier";
    public static final String URL_SUPPLIER_PRI = URL_SRM_BASIS + "/portal/supplier/pri";
    public static final String URL_SUPPLIER_PUB = URL_SRM_BASIS + "/portal/supplier/pub";

}

/*
 * Defines the shared CodeMessage constants, each pairing a numeric code offset from
 * BASE_ERROR_CODE with a Chinese message template. Callers pick a constant and supply arguments
 * where its template has placeholders. Every field is a static final reference, built once when
 * the class initializes.
 */
package com.vellelia.yigo2.distro.portal.common.result;

/**
 * 系统返回异常描述类
 */
public class ExtCodeMessage {


    /**
     * 起始异常code
     */
    private static final int BASE_ERROR_CODE = 300000;


    /**
     * Code 300500; the template is only "%s", so the message is exactly the single argument.
     */
    public static final CodeMessage INTER_ERROR = new CodeMessage(BASE_ERROR_CODE + 500, "%s");

    /**
     * Code 300501; filled with the list of validation messages.
     */
    public static final CodeMessage INVALID_ARG_ERROR = new CodeMessage(BASE_ERROR_CODE + 501, "参数校验异常，经检查！【%s】");



    /**
     * Business codes are 300000 plus 101 to 119, e.g. DEL_SUB_SUPPLIER_ERROR is 300118.
     */
    public static final CodeMessage CREATE_SUB_SUPPLIER_ERROR = new CodeMessage(BASE_ERROR_CODE + 101, "创建供应商子账号失败");
    /**
     * Codes are declared out of numeric order: 118 sits here beside 101. Check the whole list
     * before adding a code. Offsets 101 through 119 are each used once, so 120 is the next free
     * business code.
     */
    public static final CodeMessage DEL_SUB_SUPPLIER_ERROR = new CodeMessage(BASE_ERROR_CODE + 118, "删除供应商子账号失败");
    public static final CodeMessage DB_ROLLBACK_ERROR = new CodeMessage(BASE_ERROR_CODE + 102, "数据回滚出错");
    public static final CodeMessage NOT_LOGIN_ERROR = new CodeMessage(BASE_ERROR_CODE + 103, "当前用户未登录，或登录时间已过期");
    public static final CodeMessage NOT_LOGIN_WITH_SUPPLIER_ERROR = new CodeMessage(BASE_ERROR_CODE + 104, "当前操作需要供应商权限");
    public static final CodeMessage CHECK_SUPPLIER_RIGHT_ERROR = new CodeMessage(BASE_ERROR_CODE + 105, "供应商权限统一校验失败");
    /**
     * This template and the others with a single %s (ROLE_COUNT_EXCEED, NO_FORM_RIGHT_ERROR,
     * NO_OPT_RIGHT_ERROR, DATA_NOT_FOUND, DATA_NOT_UNIQUE) expect exactly one argument. Here it
     * fills the 【】 brackets, for example with the missing sub-account's identifier.
     */
    public static final CodeMessage SUB_SUPPLIER_NOT_FOUND = new CodeMessage(BASE_ERROR_CODE + 106, "当前供应商子账号不存在【%s】");
    public static final CodeMessage SUPPLIER_NOT_OWN = new CodeMessage(BASE_ERROR_CODE + 107, "当前登录用户无此供应商子账号权限");
    public static final CodeMessage ROLE_COUNT_EXCEED = new CodeMessage(BASE_ERROR_CODE + 108, "当前供应商所能创建的角色超出数量限制：%s");
    public static final CodeMessage NO_ROLE_RIGHT = new CodeMessage(BASE_ERROR_CODE + 109, "当前用户无此角色权限操作权限");
    public static final CodeMessage EMPTY_DATA = new CodeMessage(BASE_ERROR_CODE + 110, "暂无数据");
    /**
     * Both placeholders are %d, so the arguments must be integral types; a String or Double throws
     * in applyArgs.
     */
    public static final CodeMessage DATA_COUNT_ERROR = new CodeMessage(BASE_ERROR_CODE + 111, "当前查询数据条数：%d,与预期数量：%d不符");
    /**
     * Code 300112 has a fixed text with no placeholder. INVALID_ARG_ERROR (300501) carries a
     * similar meaning but embeds the validation details, so the two codes must not be swapped.
     */
    public static final CodeMessage PARAMS_CHECK_ERROR = new CodeMessage(BASE_ERROR_CODE + 112, "参数校验失败");
    public static final CodeMessage NO_FORM_RIGHT_ERROR = new CodeMessage(BASE_ERROR_CODE + 113, "无此表单权限：%s");
    public static final CodeMessage NO_OPT_RIGHT_ERROR = new CodeMessage(BASE_ERROR_CODE + 114, "无此操作权限：%s");
    public static final CodeMessage ROLE_CAN_NOT_INIT = new CodeMessage(BASE_ERROR_CODE + 115, "该角色无法初始化");
    public static final CodeMessage DATA_NOT_FOUND = new CodeMessage(BASE_ERROR_CODE + 116, "【%s】数据不存在");
    public static final CodeMessage DATA_NOT_UNIQUE = new CodeMessage(BASE_ERROR_CODE + 117, "【%s】数据不唯一");

    /**
     * Code 300119 is the highest business offset. It follows DATA_NOT_UNIQUE's 117 because 118
     * belongs to DEL_SUB_SUPPLIER_ERROR.
     */
    public static final CodeMessage VALIDATE_TPTE_INVALID = new CodeMessage(BASE_ERROR_CODE + 119, "登录类型无效");
}

/*
 * Plain bean with setters; field is an unconstrained String, so any check on which names are
 * allowed happens where the bean is used.
 */
package com.vellelia.yigo2.distro.portal.struc;

/**
 * 供应商参数校验对象，field 为 useCode、email 或 mobile
 */
public class SupplierParamCheckVo {

    private String field;

    private String fieldValue;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}

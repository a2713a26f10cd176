/*
 * Immutable response envelope, built only through the static factories. The private constructor
 * copies the code and message out of the CodeMessage, so the result does not keep a reference to
 * it.
 */
package com.vellelia.yigo2.distro.portal.common.result;

/**
 * 接口统一返回结果
 * <p>
 * Serialised as {"success":..,"code":..,"message":..,"detail":..,"data":..}. A success has code 0;
 * a failure takes code and message from its CodeMessage, and detail from failure(codeMsg, detail).
 */
public class ServiceResult<T> {

    /**
     * Shared code 0 with its message, used by every success result.
     */
    private static final CodeMessage SUCCESS = new CodeMessage(0, "成功");

    private boolean success;

    private int code;

    private String message;

    private String detail;

    private T data;

    /**
     * codeMsg must not be null, because its getters are called here; passing null to either
     * failure factory throws NullPointerException.
     */
    private ServiceResult(boolean success, CodeMessage codeMsg, String detail, T data) {
        this.success = success;
        this.code = codeMsg.getCode();
        this.message = codeMsg.getMessage();
        this.detail = detail;
        this.data = data;
    }

    /**
     * data may be null; the result is then a success with no payload.
     */
    public static <T> ServiceResult<T> success(T data) {
        return new ServiceResult<T>(true, SUCCESS, null, data);
    }

    public static <T> ServiceResult<T> failure(CodeMessage codeMsg) {
        return new ServiceResult<T>(false, codeMsg, null, null);
    }

    /**
     * detail is free text added beside the fixed code and message; the one-argument failure leaves
     * it null.
     */
    public static <T> ServiceResult<T> failure(CodeMessage codeMsg, String detail) {
        return new ServiceResult<T>(false, codeMsg, detail, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public T getData() {
        return data;
    }
}

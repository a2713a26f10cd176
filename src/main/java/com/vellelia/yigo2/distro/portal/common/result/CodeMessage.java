/*
 * Pairs a numeric code with a message. Templates built with the two-argument constructor keep
 * their % placeholders until applyArgs formats a new copy.
 */
package com.vellelia.yigo2.distro.portal.common.result;

/**
 * 异常码
 */
public class CodeMessage {

    private int code;

    private String message;

    public CodeMessage(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public CodeMessage(int code, String msg, Object... args) {
        this.code = code;
        this.message = String.format(msg, args);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Leaves this instance unchanged. Too few arguments for the placeholders make String.format
     * throw.
     */
    public CodeMessage applyArgs(Object... args) {
        return new CodeMessage(this.getCode(), this.getMessage(), args);
    }
}

/*
 * Result codes for the page script: code goes into the answer map, and the tests expect
 * ERR_PERMISSION's info text as the refusal message.
 */
package com.valtarix.entity;

/**
 * 回传给 js 的结果码
 */
public enum CodeInfo {
    SUC(0, "成功"),
    ERR(1, "失败"),
    ERR_PERMISSION(2, "权限被拒绝");

    private final int code;
    private final String info;

    CodeInfo(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}

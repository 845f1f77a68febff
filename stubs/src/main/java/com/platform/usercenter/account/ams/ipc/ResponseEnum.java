package com.platform.usercenter.account.ams.ipc;

/** Stand-in (account SDK): the account APIs' result codes. */
public enum ResponseEnum {
    SUCCESS(0, "success"),
    ERROR_NOT_AUTH(1001, "not signed in"),
    REMOTE_DATA_NULL(1002, "remote data is null"),
    ERROR_UNKNOWN_INNER_ERROR(1003, "unknown inner error");

    private final int code;
    private final String remark;

    ResponseEnum(int code, String remark) {
        this.code = code;
        this.remark = remark;
    }

    public int getCode() {
        return code;
    }

    public String getRemark() {
        return remark;
    }
}

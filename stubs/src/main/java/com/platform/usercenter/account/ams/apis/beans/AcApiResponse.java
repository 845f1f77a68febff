package com.platform.usercenter.account.ams.apis.beans;

/** Stand-in (account SDK): an account API's answer: code, message and data. */
public class AcApiResponse {
    private final int code;
    private final String msg;
    private final Object data;

    public AcApiResponse(int code, String msg) {
        this(code, msg, null);
    }

    public AcApiResponse(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}

/*
 * Holds the JSON envelope of a service response for Gson to fill: a code, a message, a payload of
 * type Result, a success flag and a nested error body. The error factory builds a failure instance
 * locally, carrying its error data in a private field that only getErrorData exposes. Through
 * ITraceController, the success flag also drives logging: successful responses get a narrower log
 * scope and are not traced, while failures are logged in full and traced.
 */
package com.platform.account.net.netrequest.uc;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.platform.account.net.trace.ITraceController;
import com.platform.account.net.trace.LogScope;

import java.util.Map;

@Keep
public class CoreResponseAndError<Result, ErrorData> implements ITraceController {
    public int code;
    /**
     * Accepts the text under either the "message" or the "msg" key, so both response shapes fill
     * the same field.
     */
    @SerializedName(value = "message", alternate = "msg")
    public String message;
    public Result data;
    public ErrorResp<ErrorData> error;
    public boolean success;

    private ErrorData errorData;

    /**
     * Only the error factory calls this. success keeps its default of false, and data and error
     * stay null.
     */
    private CoreResponseAndError(int code, String message, ErrorData errorData) {
        this.code = code;
        this.message = message;
        this.errorData = errorData;
    }

    /**
     * 静态方法创建失败的CoreResponse
     *
     * @param code      状态码
     * @param message   错误信息
     * @param errorData 错误数据
     * @return 失败的CoreResponse对象
     */
    public static <Result, ErrorData> CoreResponseAndError<Result, ErrorData> error(int code, String message, ErrorData errorData) {
        return new CoreResponseAndError<>(code, message, errorData);
    }

    public Result getData() {
        return data;
    }

    public ErrorResp<ErrorData> getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Result data) {
        this.data = data;
    }

    public void setError(ErrorResp<ErrorData> error) {
        this.error = error;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ErrorData getErrorData() {
        return errorData;
    }

    @NonNull
    @Override
    public LogScope logControl() {
        // Successful responses are logged at partial cleartext scope, and any other response at
        // full scope.
        if (success) {
            return LogScope.LOG_CLEARTEXT_PART;
        }
        return LogScope.LOG_ALL;
    }

    @Override
    public boolean traceControl(@NonNull Map<String, String> logParams) {
        // Returns true only for failed responses, so successes are left out of tracing whatever
        // the log parameters hold.
        return !success;
    }

    @Keep
    public static class ErrorResp<ErrorData> {
        public int code;
        @SerializedName(value = "message", alternate = "msg")
        public String message;
        public ErrorData errorData;
    }
}

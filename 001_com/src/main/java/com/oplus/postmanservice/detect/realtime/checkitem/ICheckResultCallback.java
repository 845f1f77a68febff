package com.oplus.postmanservice.detect.realtime.checkitem;

/**
 * 需要人工检测/排查的Item，检测出结果后通过这个接口添加到缓存结构里
 */
public interface ICheckResultCallback {
    /**
     * 检测结果
     *
     * @param result 检测结果
     */
    void onResult(int result);

    /**
     * 检测异常
     * @param code 异常码
     * @param msg 原因
     */
    void onError(int code, String msg);
}

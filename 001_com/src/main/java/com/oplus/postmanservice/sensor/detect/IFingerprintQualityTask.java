package com.oplus.postmanservice.sensor.detect;

/**
 * 指纹质量检测接口
 */
public interface IFingerprintQualityTask {
    /**
     * 释放资源
     */
    void deinit();

    /**
     * 初始化任务并传入回调和全屏标志
     */
    void init(IFingerprintQualityCallback callback, boolean isFullScreen);

    /**
     * 触发指纹质量检测
     */
    void triggerGetQuality();
}

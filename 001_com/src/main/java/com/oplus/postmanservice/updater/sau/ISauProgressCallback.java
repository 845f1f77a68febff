package com.oplus.postmanservice.updater.sau;

/**
 * SauUpdater calls this for every progress event before it handles the status code.
 */
public interface ISauProgressCallback {
    /**
     * 获取SAU下载进度相关回调
     *
     * @param currentSize 已下载大小
     * @param totalSize   总共大小
     * @param speed       下载速度
     * @param status      状态值
     */
    void onProgress(long currentSize, long totalSize, long speed, int status);
}

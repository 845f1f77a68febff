package com.oplus.postmanservice.updater.sau;

/**
 * SauUpdater forwards every check result here, error codes included, before it acts on the result.
 */
public interface ISauCheckCallback {
    /**
     * 获取SAU检测结果
     *
     * @param checkResult 检测结果
     */
    void onCheckResult(int checkResult);
}

package com.oplus.postmanservice.common.utils;

/**
 * Registered per task id in PermissionListenerUtils and called back under that id.
 */
public interface PermissionListener {
    /**
     * 权限申请结果的回调接口
     * @param taskId 任务ID
     * @param canGo 是否允许进行下一步操作
     */
    void permissionListener(int taskId,boolean canGo);
}

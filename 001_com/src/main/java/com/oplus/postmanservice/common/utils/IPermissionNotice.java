package com.oplus.postmanservice.common.utils;

import java.util.List;

/**
 * PermissionNoticeUtils casts the context passed to its init to this interface.
 */
public interface IPermissionNotice {
    /**
     * 权限授权是否成功的回调接口
     * @param permissions 动态申请的权限列表
     * @param taskId 任务id
     */
    void permissionNotice(String[] permissions, int taskId);
    /**
     * 权限申请结果的回调接口
     * @param permissions 动态申请的权限列表
     * @param taskId 任务id
     */
    void permissionDeclare(List<String> permissions,int taskId);
}

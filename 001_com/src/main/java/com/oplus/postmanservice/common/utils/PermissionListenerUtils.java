/*
 * Keeps one process-wide map from task ID to PermissionListener. A page registers with init, a
 * result for that ID is delivered through setPermissionListener, and unRegister drops the entry.
 * The singleton is created by the holder class the first time getInstance runs.
 */
package com.oplus.postmanservice.common.utils;

import java.util.HashMap;

public class PermissionListenerUtils {
    private final java.util.HashMap<Integer, PermissionListener> mHashMap;
    public static class PermissionCallbackHolder{
        private static final PermissionListenerUtils INSTANCE=new PermissionListenerUtils();

        private PermissionCallbackHolder() {
        }

        public static PermissionListenerUtils getInstance(){
            return INSTANCE;
        }
    }

    public static PermissionListenerUtils getInstance(){
        return PermissionCallbackHolder.getInstance();
    }

    private PermissionListenerUtils() {
        mHashMap = new HashMap<>();
    }

    /**
     * 在需要进行权限申请的页面第一次可见时调用，设置功能ID和对应功能ID的回调接口
     * @param taskId 任务ID（在上层定义）
     * @param listener 回调接口实例
     */
    public void init(int taskId,PermissionListener listener){
        // The first listener for an ID wins: a later init with the same ID is ignored until
        // unRegister removes it.
        if(mHashMap.get(taskId)==null){
            mHashMap.put(taskId,listener);
        }
    }

    /**
     * 状态获取后的反向回调，通过id找到该listener，并进行回调操作
     * @param taskId 任务ID
     * @param canGo 状态获取的结果
     */
    public void setPermissionListener(int taskId,boolean canGo){
        // init for this ID must run first, since the looked-up listener is called directly.
        mHashMap.get(taskId).permissionListener(taskId,canGo);
    }

    /**
     * 在当前不可见后或已调用过回调后调用，取消对该id的注册
     * @param taskId 任务id
     */
    public void unRegister(int taskId){
        if(mHashMap.get(taskId)!=null){
            mHashMap.remove(taskId);
        }
    }
}

/*
 * Holds a single IPermissionNotice, taken from the context given to init, and forwards permission
 * results to it. checkDeclarePermission calls permissionDeclare with the list of permissions not
 * granted, and setPermissionNotice calls permissionNotice with an array. Only one receiver exists
 * at a time, so a later init replaces the earlier one and unRegister clears it. Both forwarding
 * methods need init to have run first.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;

import java.util.List;

public class PermissionNoticeUtils {
    public static final int CHECK_SIM_CODE = 101;
    public static final int CHECK_BLUETOOTH_CODE = 102;
    public static final int CHECK_GPS_CODE = 103;
    public static final int CHECK_CAMERA_CODE = 104;
    public static final int CHECK_RECEIVE_CODE = 105;
    public static final int CHECK_MICROPHONE_CODE = 106;
    private IPermissionNotice iPermissionNotice;

    private PermissionNoticeUtils() {
    }

    public static class PermissionNoticeHolder{
        private static final PermissionNoticeUtils INSTANCE=new PermissionNoticeUtils();

        private PermissionNoticeHolder() {
        }

        public static PermissionNoticeUtils getInstance(){
            return INSTANCE;
        }
    }

    public static PermissionNoticeUtils getInstance(){
        return PermissionNoticeHolder.getInstance();
    }

    public void checkDeclarePermission(List<String> notGrantedPermissions, int taskId) {
        iPermissionNotice.permissionDeclare(notGrantedPermissions, taskId);
    }

    /**
     * 在需要进行权限申请的页面第一次可见时调用，设置权限回调接口
     * @param context 应该传入实现了该权限回调接口的activity的上下文，否则会出现接口回调出错
     */
    public void init(Context context){
        // The cast throws ClassCastException when the context does not implement
        // IPermissionNotice.
        this.iPermissionNotice = (IPermissionNotice) context;
    }

    /**
     * 状态获取后的反向回调
     * @param permissions 未获权限列表
     * @param taskId 任务ID
     */
    public void setPermissionNotice(String[] permissions,int taskId){
        iPermissionNotice.permissionNotice(permissions,taskId);
    }

    /**
     * 取消注册
     */
    public void unRegister(){
        if(iPermissionNotice !=null){
            iPermissionNotice =null;
        }
    }

}

package com.oplus.postmanservice.detectrepair.api;

import com.oplus.postmanservice.detectrepair.api.listener.DetectListener;
import com.oplus.postmanservice.detectrepair.api.listener.RepairListener;
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand;
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand;

/**
 * API接口
 */
public interface IDetectRepair {
    /**
     * 开始检测接口
     *
     * @param detectCommand 检测请求
     * @param detectListener 检测监听器
     * @throws DetectRepairException DetectRepairException
     */
    void detect(DetectCommand detectCommand, DetectListener detectListener)
        throws DetectRepairException;

    /**
     * 发起检测或采取action类请求
     *
     * @param requestCommand 请求方式
     * @param params 不同RequestCommand的参数
     * @param requestListener 通用监听器
     * @throws DetectRepairException DetectRepairException
     */
    void request(String requestCommand, String params, RequestListener requestListener)
        throws DetectRepairException;

    /**
     * 修复接口
     *
     * @param repairCommand 修复的内容
     * @param repairListener 操作监听器
     * @throws DetectRepairException DetectRepairException
     */
    void repair(RepairCommand repairCommand, RepairListener repairListener)
        throws DetectRepairException;

    /**
     * 取消检测请求
     *
     * @param command 需要取消的检测请求
     * @throws DetectRepairException DetectRepairException
     */
    void cancelDetect(DeviceCommand command) throws DetectRepairException;
}

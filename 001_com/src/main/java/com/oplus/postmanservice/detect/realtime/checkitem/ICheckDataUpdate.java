package com.oplus.postmanservice.detect.realtime.checkitem;

/**
 * 检测数据更新接口
 */
public interface ICheckDataUpdate {
    /**
     * 检测结果数据更新
     *
     * @param categoryId 检测类型
     * @param itemId 检测项
     * @param data 数据
     */
    void onDataUpdate(String categoryId, String itemId, ManuCheckData data);
}

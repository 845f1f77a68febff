package com.oplus.postmanservice.detect.realtime.checkcategory;

import java.util.List;

/**
 * 更新检测项接口
 *
 */
public interface ICheckItemUpdate {
    /**
     * 更新检测项列表
     *
     * @param categoryId 检测组ID
     * @param list 检测项列表
     */
    void onItemListUpdate(String categoryId, List<String> list);

    /**
     * 更新检测项结果
     *
     * @param categoryId 检测组ID
     * @param count 当前检测到的项总数
     * @param result 检测结果
     */
    void onItemResult(String categoryId, int count, CheckResult result);
}

/*
 * Public facade that turns one or many event ids into a list, runs each id through
 * DiagnosisManager into one shared result list in id order, and returns that list as JSON from a
 * new Gson instance. Detection appends exactly one result for each non-null id when the context is
 * non-null. Repair appends whatever each item adds, so its JSON array can be empty.
 * detectByCallback and isItemSupport pass straight through and produce no JSON.
 */
package com.oplus.thirdkit.sdk.diagnosis;

import android.content.Context;
import android.os.Binder;

import com.google.gson.Gson;
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ThirdkitDiagnosis {
    public static String detect(Context context, String eventId) {
        // 将单个eventId转换为列表并调用detectAll方法
        List eventIds = new ArrayList();
        eventIds.add(eventId);
        // The JSON is still an array, holding one element at most.
        return detectAll(context, eventIds);
    }

    public static String detectWithFilter(Context context, String eventId,List appList) {
        // 将单个eventId转换为列表并调用detectAllWithFilter方法
        List eventIds = new ArrayList();
        eventIds.add(eventId);
        return detectAllWithFilter(context, eventIds,appList);
    }

    /**
     * An empty id list yields "[]", while a null list throws at the loop.
     */
    public static String detectAll(Context context, List<String> eventIds) {
        // 创建结果列表
        List eventResults = new ArrayList();

        // 遍历所有eventId，调用DiagnosisManager.detect方法处理每个eventId
        for(String eventId : eventIds) {
            // Each call appends to eventResults, so results line up with the id order of eventIds.
            DiagnosisManager.detect(context, eventResults, eventId);
        }

        // 使用Gson将结果列表转换为JSON字符串并返回
        return (new Gson()).toJson(eventResults);
    }

    public static String detectAllWithFilter(Context context, List<String> eventIds, List appList) {
        // 创建结果列表
        List eventResults = new ArrayList();

        // 遍历所有eventId，调用DiagnosisManager.detectWithFilter方法处理每个eventId
        for(String eventId : eventIds) {
            // The same appList is passed for every id, so all items filter against one list; a
            // null appList makes each item use its unfiltered detect.
            DiagnosisManager.detectWithFilter(context, eventResults, eventId, appList);
        }

        // 使用Gson将结果列表转换为JSON字符串并返回
        return (new Gson()).toJson(eventResults);
    }

    /**
     * Produces no JSON here; results go back through the callback binder handed to
     * FaultScanDiagnosis.
     */
    public static void detectByCallback (Context context, String eventId, Binder callback){
        DiagnosisManager.detectByCallback(context, eventId, callback);
    }

    /**
     * Also initialises the mapped item as a side effect of the lookup.
     */
    public static boolean isItemSupport(Context context, String eventId){
        return DiagnosisManager.isItemSupport(context, eventId);
    }


    /**
     * 一键修复无参数项触发
     *
     * @param context 上下文
     * @param eventId 需要修复的项
     */
    public static String repair(Context context,  String eventId) {
        // 将单个eventId转换为列表并调用repairAll方法
        List eventIds = new ArrayList();
        eventIds.add(eventId);
        // The JSON array holds whatever the item appended, possibly nothing.
        return repairAll(context, eventIds);
    }


    /**
     * 一键修复有参数项目触发
     *
     * @param context 上下文
     * @param eventId 需要修复的项
     * @param appData 应用信息
     */
    public static String repairWithItem(Context context, String eventId, AppInfoItem appData){
        // 将单个eventId转换为列表并调用repairAllWithItem方法
        List eventIds = new ArrayList();
        eventIds.add(eventId);
        // The single appData is shared with the item for this one id.
        return repairAllWithItem(context, eventIds,appData);
    }


    /**
     * 一键修复所有无参项触发
     *
     * @param context  上下文
     * @param eventIds 需要修复的项
     */
    public static String repairAll(Context context, List<String> eventIds) {
        // 创建结果列表
        List eventResults = new ArrayList();

        // 遍历所有eventId，处理每个eventId
        for(String eventId : eventIds) {
            // Items append their own result objects, so the array length need not match the number
            // of ids.
            DiagnosisManager.repair(context, eventResults, eventId);
        }

        // 使用Gson将结果列表转换为JSON字符串并返回
        return (new Gson()).toJson(eventResults);
    }

    /**
     * 一键修复所有有参项触发
     *
     * @param context  上下文
     * @param eventIds 需要修复的项
     * @param appData  应用信息
     */
    public static String repairAllWithItem(Context context, List<String> eventIds, AppInfoItem appData) {
        // 创建结果列表
        List eventResults = new ArrayList();

        // 遍历所有eventId，处理每个eventId
        for(String eventId : eventIds) {
            // The same appData goes to every id in the list.
            DiagnosisManager.repairWithItem(context, eventResults, eventId, appData);
        }

        // 使用Gson将结果列表转换为JSON字符串并返回
        return (new Gson()).toJson(eventResults);
    }
}

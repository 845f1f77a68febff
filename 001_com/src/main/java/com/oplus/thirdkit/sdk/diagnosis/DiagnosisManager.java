/*
 * Routes diagnosis and repair requests, keyed by string event ids, to diagnosis item singletons.
 * getDiagnosisItem maps each id to one item class, points OplusTrackHelper at the context and
 * calls init on the item before returning it, so every entry that goes through it reinitialises
 * the item. appendDetectResult builds a DiagnosisResult, lets the item fill it through
 * runDiagnosis, marks it "5" when an item was found, and appends it to the caller's list. repair
 * and repairWithItem let the item append directly to the caller's list. detectByCallback skips the
 * mapping and goes straight to FaultScanDiagnosis.
 */
package com.oplus.thirdkit.sdk.diagnosis;

import android.content.Context;
import android.os.Binder;

import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem;
import com.oplus.thirdkit.sdk.diagnosis.faultscan.FaultScanDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.AppNotificationDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.GlobalNotificationDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.MultiAppAccessDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.MultiAppDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.NotificationEnableDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.SettingSwitchDiagnosis;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.VideoBeautyDiagnosis;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.List;

public class DiagnosisManager {



    /**
     * detect
     *
     * @param context      context
     * @param detectResult result list
     * @param eventId      {@link String}
     */
    public static void detect(Context context, List detectResult, String eventId) {
        // A null appList makes runDiagnosis pick the item's plain detect.
        appendDetectResult(context, detectResult, eventId, null);
    }

    /**
     * detect
     *
     * @param context      context
     * @param detectResult result list
     * @param eventId      {@link String}
     * @param appList      app list
     */
    public static void detectWithFilter(Context context, List detectResult, String eventId, List appList) {
        appendDetectResult(context, detectResult, eventId, appList);
    }






    /**
     * Unlike the mapped paths, this neither sets the tracker context nor calls init, and any
     * eventId, known or not, reaches FaultScanDiagnosis.
     */
    public static void detectByCallback(Context context, String eventId, Binder callback) {
        if (context == null) {
            LogUtil.logError("DetectionSwitch", "detectByCallback: context null error");
            return;
        }
        
        
        FaultScanDiagnosis itemInstance = FaultScanDiagnosis.getInstance();
        if (itemInstance != null) {
            itemInstance.requestFaultData(context, eventId, callback);
        }
    }
    

    
    /**
     * Returns false and leaves result untouched when the id maps to no item; true only means an
     * item ran, not that the check passed.
     */
    public static boolean runDiagnosis(Context context, String eventId, DiagnosisResult result, List appList) {

        BaseDiagnosis itemInstance = getDiagnosisItem(context, eventId);
        if (itemInstance == null){
            LogUtil.logInfo("DetectionSwitch", "no diagnosis item found for eventId: " + eventId);
            return false;
        }

        // Only null selects the unfiltered detect; an empty list still takes the filtered
        // detectWithResult path.
        if (appList != null) {
            itemInstance.detectWithResult(context, eventId, result, appList);
        } else {
            itemInstance.detect(context, eventId, result);
        }


        return true;
    }

    /**
     * 根据ITEM_ID获取对应的诊断项实例
     *
     * @param context 上下文
     * @param eventID 诊断项ID
     * @return 诊断项实例，如果未找到则返回null
     */
    public static BaseDiagnosis getDiagnosisItem(Context context, String eventID) {


        BaseDiagnosis diagnosisItem = null;

        // 设置OplusTrackHelper的上下文
        OplusTrackHelper.getInstance().setContext(context);

        // A null eventID throws NullPointerException here, because switching on a null String
        // does; of the callers, only appendDetectResult rejects null first. Ids are matched
        // exactly: for example "221505" reaches AppNotificationDiagnosis and "020205" reaches
        // FaultScanDiagnosis, while "1510" falls to default.
        switch (eventID) {
            case "1501":
            case "1502":
            case "1504":
            case "221501":
            case "221502":
            case "221504":
                diagnosisItem = GlobalNotificationDiagnosis.getInstance();
                break;
            case "1503":
            case "1702":
            case "1703":
            case "1704":
            case "1705":
            case "1706":
            case "170105":
            case "170106":
            case "170107":
            case "170108":
            case "170502":
            case "221503":
                diagnosisItem = SettingSwitchDiagnosis.getInstance();
                break;
            case "1505":
            case "1506":
            case "1507":
            case "1508":
            case "1509":
            case "221505":
            case "221506":
            case "221507":
            case "221508":
            case "221509":
                // Some items take the context in getInstance and others do not; all of them still
                // get it again through init below.
                diagnosisItem = AppNotificationDiagnosis.getInstance(context);
                break;
            case "1701":
            case "170101":
                diagnosisItem = NotificationEnableDiagnosis.getInstance(context);
                break;
            case "1707":
            case "170601":
                diagnosisItem = MultiAppDiagnosis.getInstance(context);
                break;
            case "1708":
            case "170602":
                diagnosisItem = MultiAppAccessDiagnosis.getInstance(context);
                break;
            case "1709":
            case "170603":
                diagnosisItem = VideoBeautyDiagnosis.getInstance();
                break;
            case "1710":
            case "020205":
                diagnosisItem = FaultScanDiagnosis.getInstance();
                break;
            default:
                // 未找到匹配的诊断项
                LogUtil.logInfo("DetectionSwitch",
                        "getDiagnosisItem: error eventId " + eventID);
                diagnosisItem = null;
                break;
        }
        if (diagnosisItem != null){
            LogUtil.logInfo("DetectionSwitch",
                    "init item" + diagnosisItem.getClass().getSimpleName());
            // Runs on every lookup, including lookups made only to ask isItemSupport.
            diagnosisItem.init(context);
        }
        // 返回找到的诊断项实例，未找到则返回null
        return diagnosisItem;

    }

    /**
     * 添加检测结果到列表
     */
    public static void appendDetectResult(Context context, List detectResult, String eventId, List appList) {
        // 参数有效性检查
        if (context == null || detectResult == null || eventId == null) {
            // Nothing is appended in this case, so a caller's list can end up with fewer results
            // than ids.
            LogUtil.logInfo("DetectionSwitch", 
                           "invalid parameters: context=" + context + 
                           ", detectResult=" + detectResult + 
                           ", eventId=" + eventId);
            return;
        }

        // 初始化检测结果
        DiagnosisResult result = new DiagnosisResult(eventId);

        // 执行诊断逻辑
        if (runDiagnosis(context, eventId, result, appList)){
            // Applied after the item has run. An id with no item still gets its result appended,
            // but without this value.
            result.setDiagResult("5");
        }
        // 添加到结果列表
        detectResult.add(result);
    }






    /**
     * 判断当前诊断项是否支持
     *
     * @param context 上下文
     * @param eventId 诊断项ID
     * @return 是否支持
     */
    public static boolean isItemSupport(Context context, String eventId) {
        if (context == null) {
            LogUtil.logInfo("DetectionSwitch", "isItemSupport context null");
            return false;
        }
        BaseDiagnosis itemInstance = getDiagnosisItem(context, eventId);
        if (itemInstance != null){
            // The item decides support per id; a null context or an unknown id gives false without
            // asking any item.
            return itemInstance.isItemSupport(context, eventId);
        }
        else {
            return false;
        }
    }

    /**
     * 一键修复无参数项触发
     *
     * @param context  上下文
     * @param repairResults 修复结果列表
     * @param eventId  需要修复的项
     */
    public static void repair(Context context, List repairResults, String eventId) {
        if (context == null) {
            LogUtil.logInfo("DetectionSwitch", "repair context null");
            return;
        }
        // The item appends its repair results to repairResults. An unknown id appends nothing.
        BaseDiagnosis itemInstance = getDiagnosisItem(context, eventId);
        if (itemInstance != null){
            // An unknown id leaves repairResults unchanged.
            itemInstance.repair(context, eventId, repairResults);
        }
    }


    /**
     * 一键修复有参数项目触发
     *
     * @param context  上下文
     * @param repairResults 修复结果列表
     * @param eventId  需要修复的项
     * @param appData  应用信息
     */
    public static void repairWithItem(Context context, List repairResults, String eventId, AppInfoItem appData){
        if (context == null) {
            LogUtil.logInfo("DetectionSwitch", "repair context null");
            return;
        }
        BaseDiagnosis itemInstance = getDiagnosisItem(context, eventId);
        if (itemInstance != null){
            // appData is handed on unchanged; it has no null check on this path.
            itemInstance.repairWithItem(context, eventId, repairResults, appData);
        }

    }



}

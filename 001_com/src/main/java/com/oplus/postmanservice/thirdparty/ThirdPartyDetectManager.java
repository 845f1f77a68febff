/*
 * Runs third-party app diagnoses. detect maps each diagnosis id to a matching detector and
 * collects one DiagnosisData per id in a shared list, then clears the privacy-password confirmed
 * flag. Ids 020203 and 020204 go to the fault tree engine, with this manager as its
 * FaultTreeListener. When the engine calls onGetDiagnosisData for those ids, installer charts are
 * added to the result. Any id not listed goes to ThirdPartyUtils.startSdkDetect. The single
 * instance sits in a nested holder class.
 */
package com.oplus.postmanservice.thirdparty;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.thirdparty.detect.AllowAssociationStartSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.AllowSelfStartingSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.AppCompatibilityDetect;
import com.oplus.postmanservice.thirdparty.detect.AppHideSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.AppLockSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.BackgroundBehaviorSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.CrashAndAnrDetect;
import com.oplus.postmanservice.thirdparty.detect.DataSavingSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.DataUsedBackgroundSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.DisturbStatusSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.LockScreenSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.MuteSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.PackageInstallerDetect;
import com.oplus.postmanservice.thirdparty.detect.WLANAndMobileDataSwitchDetect;
import com.oplus.postmanservice.thirdparty.detect.WakeUpFrontSwitchDetect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>ClassName: ThirdPartyDetectManager</p>
 * <p>Description: 三方应用诊断总体检测类
 */
public class ThirdPartyDetectManager implements FaultTreeListener {

    public final static String logTag = ThirdPartyDetectManager.class.getSimpleName();
    /**
     * This one list object is cleared and refilled on every detect call and then returned, so a
     * list a caller kept from an earlier run will show the latest run.
     */
    public final List<DiagnosisData> results = new ArrayList<>();

    public static class SingleInstance {
        /**
         * The instance is created when SingleInstance is first loaded, which happens on the first
         * getInstance call.
         */
        public static final ThirdPartyDetectManager mInstance = new ThirdPartyDetectManager();

        public static ThirdPartyDetectManager getInstance() {
            return mInstance;
        }
    }

    public static ThirdPartyDetectManager getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * 获取检测结果进行补充
     * @param diagnosisInfo 诊断信息
     * @return result
     */
    public DiagnosisData getDiagnosisData(String diagnosisInfo) {
        // Runs the SDK detection for one id and returns its result directly, without touching the
        // results list.
        return ThirdPartyUtils.startSdkDetect(diagnosisInfo);
    }

    /**
     * detect
     * @param diagnosisIds diagnosisIds
     * @return results
     */
    public List<DiagnosisData> detect(List<String> diagnosisIds) {
        // Entries from the previous run are dropped before the new ids are processed.
        results.clear();
        for (String diagnosisId : diagnosisIds) {
            Log.i(logTag, "startDetect diagnosisId = " + diagnosisId);
            // Each id gets a fresh result. Most detectors fill it in place, but 170401, 170402 and
            // the default branch replace it with the object they return.
            DiagnosisData result = new DiagnosisData();
            switch (diagnosisId) {
                case "020203":
                case "020204":
                    // The engine receives this manager as its listener, which links onLocalDetect
                    // and onGetDiagnosisData to this run.
                    FaultTreeEngine.obtain().detectInto(diagnosisId, result, this);
                    break;
                case "020205":
                    AppCompatibilityDetect.getInstance().detect(result);
                    break;
                case "020201":
                case "020202":
                    CrashAndAnrDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170103":
                    LockScreenSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170104":
                    DisturbStatusSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170201":
                    DataSavingSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170202":
                    WLANAndMobileDataSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170203":
                    DataUsedBackgroundSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170301":
                    WakeUpFrontSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170302":
                    BackgroundBehaviorSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                case "170303":
                    AllowSelfStartingSwitchDetect.getInstance().detect(diagnosisId, result);
                    break;
                case "170304":
                    AllowAssociationStartSwitchDetect.getInstance().detect(diagnosisId, result);
                    break;
                case "170401":
                    result = AppLockSwitchDetect.getInstance().getAppLockDiagnosis(diagnosisId);
                    break;
                case "170402":
                    result = AppHideSwitchDetect.getInstance().getAppHideDiagnosis(diagnosisId);
                    break;
                case "170501":
                    MuteSwitchDetect.getInstance().diagnose(diagnosisId, result);
                    break;
                default:
                    result = ThirdPartyUtils.startSdkDetect(diagnosisId);
                    break;
            }
            // One entry is appended per id, in input order, so results.get(i) belongs to
            // diagnosisIds.get(i). A repeated id yields a repeated entry, and an empty input gives
            // an empty list but still clears the flag.
            results.add(result);
        }
        // 结束诊断，将密码确认标记清除
        CheckPrivacyPwdActivity.clearPwdConfirmed();
        return results;
    }

    @Override
    public DiagnosisData onLocalDetect(String diagnosisId) {
        // Gives the fault tree a base DiagnosisData for the id, built by DiagnosisDataUtils.
        return DiagnosisDataUtils.createDiagnosisData(diagnosisId);
    }

    @Override
    public void onGetStampEvents(String dependencyId, HashMap stampEvents) {

    }

    @Override
    public void onGetDiagnosisData(DiagnosisData result, FaultTreeInfo faultTreeInfo) {
        // Only the two installer ids get charts, each through a new PackageInstallerDetect; any
        // other id leaves the result unchanged.
        switch (faultTreeInfo.getDiagnosisId()) {
            case "020203":
            case "020204":
                PackageInstallerDetect packageInstallerDetect = new PackageInstallerDetect();
                packageInstallerDetect.addInstallerCharts(result, faultTreeInfo, faultTreeInfo.getDiagnosisId());
                break;
        }
    }
}

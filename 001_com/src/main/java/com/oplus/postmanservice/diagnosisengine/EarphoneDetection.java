/*
 * Fits earphone detection into the BaseDetection contract by forwarding each call to the
 * EarphoneManager singleton. Constructing an instance registers it as the manager's receiver, so
 * the manager's binder callbacks report results and device info back through it.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.common.utils.Log;

import java.util.List;

public class EarphoneDetection extends BaseDetection {
    private static final String TAG = "EarphoneDetection";

    public EarphoneDetection() {
        Log.d(TAG, "EarphoneDetection constructor: " + this);
        // Overwrites any earlier registration, so only the most recently constructed detection
        // gets callbacks. The first getInstance call also starts binding the service.
        EarphoneManager.getInstance().setDetection(this);
    }

    /**
     * @param diagnosisIds 收到的诊断命令ID
     *
     */
    @Override
    public void run(List<String> diagnosisIds) {
        Log.d(TAG, "run.startDetect, diagnosisIds: " + diagnosisIds);
        EarphoneManager.getInstance().startDetect(diagnosisIds);
    }

    @Override
    public void stopDetect() {
        Log.d(TAG, "stopDetect");
        EarphoneManager.getInstance().stopDetect();
    }

    /**
     * 绑定耳机诊断服务
     */

    @Override
    public void start() {
        Log.d(TAG, "start");
        EarphoneManager.getInstance().bindEarphoneService();
    }

    @Override
    public void getIotInfo() {
        Log.d(TAG, "getIotInfo");
        EarphoneManager.getInstance().requestDeviceInfo();
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}

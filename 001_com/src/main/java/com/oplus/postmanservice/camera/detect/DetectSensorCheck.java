/*
 * Builds one process-wide instance that reads CameraUtils.supportKey from the first camera ids to
 * learn whether sensor self-test results exist and for which platform value (1 or 2).
 * refreshSensorResult then reads a two-int array from the same characteristics: bit i of the first
 * int marks a present sensor, and bit i of the second marks a pass. It stores one boolean per
 * present sensor. Lookups translate a camera type to that bit index through CameraUtils, using the
 * detected platform.
 */
package com.oplus.postmanservice.camera.detect;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.oplus.postmanservice.camera.utils.CameraUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 摄像头硬件自检测试
 */
public class DetectSensorCheck {
    public final CameraManager cameraManager;

    public Map<Integer, Boolean> sensorCheckResult = new HashMap<>();

    // 硬件检测结果，是否所有硬件都检测通过
    public boolean allSensorCheckPass = true;

    // 是否支持硬件检测
    public boolean sensorCheckSupported = false;

    /**
     * Set to 1 or 2 by initSensorCheck when the support value matches; it stays -1 otherwise.
     */
    public int platform = -1;

    /**
     * Characteristics of the first camera id that reported a support value. It is null when none
     * did, and then every refresh yields an empty result.
     */
    public CameraCharacteristics characteristics;

    public static synchronized DetectSensorCheck getInstance() {
        return SingletonHolder.get();
    }

    /**
     * 构造对象
     */
    public DetectSensorCheck() {
        cameraManager = (CameraManager)ContextUtils.getContext().getSystemService(Context.CAMERA_SERVICE);
        initSensorCheck();
    }

    /**
     * When non-null, the array needs at least two ints. Example: existSensor 0b101 and checkResult
     * 0b001 give {0=true, 2=false} and clear allSensorCheckPass; bits above getMaxCameraTypeId are
     * ignored. The flag is only ever cleared here and never set back to true, so one failure stays
     * reported across later refreshes.
     */
    public final Map<Integer, Boolean> buildSensorResult(int[] logicCameraList) {
        Map<Integer, Boolean> result = new HashMap<>();
        if (logicCameraList != null) {
            int existSensor = logicCameraList[0];
            int checkResult = logicCameraList[1];
            Log.d("DetectSensorCheck", "existSensor: " + existSensor);
            Log.d("DetectSensorCheck", "detectResult: " + checkResult);

            int mask = 0x01;
            for (int i = 0; i <= CameraUtils.getMaxCameraTypeId(); i++) {
                if ((existSensor & mask) == mask) {
                    int tmpResult = checkResult & mask;
                    if (tmpResult != mask) {
                        allSensorCheckPass = false;
                    }
                    result.put(i, (tmpResult == mask));
                }
                mask <<= 1;
            }
        }
        return result;
    }

    /**
     * 更新sensorCheckResult
     */
    public void refreshSensorResult() {
        readDetectResultFromMetadata();
    }

    /**
     * 查询摄像头硬件自检支持节点
     *
     * @return 支持节点值，未找到时为 -1
     */
    public final int getSensorDetectSupport(String[] idList, CameraManager cameraManager)
        throws CameraAccessException {
        int support = -1;
        // Examines at most the first two camera ids and keeps the first non-null support value,
        // storing that id's characteristics as a side effect; a null value counts as -1.
        for (int i = 0; i < 2 && i < idList.length; i++) {
            String id = idList[i];
            CameraCharacteristics result = cameraManager.getCameraCharacteristics(id);
            Object obj = result.get(CameraUtils.supportKey);
            support = obj != null ? (int)obj : -1;
            if (support != -1) {
                characteristics = result;
                Log.i("DetectSensorCheck", "getSenorDetectSupport: id=" + id + ", support=" + support);
                break;
            }
        }
        return support;
    }

    public final void readDetectResultFromMetadata() {
        Log.d("DetectSensorCheck", "getSensorDetectResultFromMetadata");
        int[] logicCameraList = null;
        if (characteristics != null) {
            try {
                // An IllegalArgumentException here is logged and leaves the array null, so the
                // stored result becomes an empty map.
                logicCameraList = characteristics.get(CameraUtils.moduleValidKey);
            } catch (IllegalArgumentException e) {
                Log.d("DetectSensorCheck", "IllegalArgumentException, device lack so libs");
            }
        }
        sensorCheckResult = buildSensorResult(logicCameraList);
    }

    public final void initSensorCheck() {
        try {
            String[] idList = cameraManager.getCameraIdList();
            if (idList != null && idList.length > 0) {
                int sensorSupport = getSensorDetectSupport(idList, cameraManager);
                Log.d("DetectSensorCheck", "sensor detect support node = " + sensorSupport);
                // Only support values 1 and 2 enable the check; -1 or any other value leaves it
                // unsupported. Camera access failures are logged and keep the same defaults.
                if (sensorSupport == 1) {
                    platform = 1;
                    sensorCheckSupported = true;
                } else if (sensorSupport == 2) {
                    platform = 2;
                    sensorCheckSupported = true;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("DetectSensorCheck", "initSensorCheck failed, reason: " + e);
        }
    }

    public static class SingletonHolder {
        /**
         * Initialised when the holder is first used, so the camera probe in the constructor runs
         * on the first getInstance call.
         */
        public static final DetectSensorCheck instance = new DetectSensorCheck();

        public static DetectSensorCheck get() {
            return instance;
        }
    }

    public boolean isAllSensorCheckPass() {
        return allSensorCheckPass;
    }

    public boolean hasSensorResult(int type) {
        // True only when the check is supported and the mapped bit index has an entry, meaning
        // that sensor was marked present in the last refresh.
        return sensorCheckSupported && sensorCheckResult.get(CameraUtils.getCameraTypeId(platform, type)) != null;
    }

    /**
     * 获取传感器检测结果
     *
     * @param type 传感器类型
     * @return 检测结果
     */
    public boolean isSensorCheckPass(int type) {
        // A missing entry, including every lookup made before any refresh, counts as not passed.
        return Boolean.TRUE.equals(sensorCheckResult.get(CameraUtils.getCameraTypeId(platform, type)));
    }

    /**
     * 是否支持sensor检测
     *
     * @return 返回是否支持sensor检测
     */
    public boolean isSensorCheckSupported() {
        return sensorCheckSupported;
    }

    @Override
    public String toString() {
        return "CameraSensorCheckDetector{" + "mSensorCheckResult=" + sensorCheckResult + ", mbAllSensorCheckPass="
            + allSensorCheckPass + ", mIsSensorCheckSupported=" + sensorCheckSupported + ", mPlatform=" + platform
            + '}';
    }
}

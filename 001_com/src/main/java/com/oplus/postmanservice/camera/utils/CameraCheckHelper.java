/*
 * Builds and holds the lists of front and rear cameras that camera diagnosis reports on, and maps
 * camera types to display string resources. The constructor fills the lists from a vendor config
 * list of camera types and matches each type to a real camera id read from CameraManager
 * characteristics. initCameraInfo later rebuilds the lists from a live scan into type-to-id maps
 * and picks one of three strategies, depending on whether sensor check applies and whether any
 * usable camera was found. The two lists and the flags sensorCheckEnabled and allSensorCheckFailed
 * are shared by all these paths. getCameraNameResId gives different labels once initCameraInfo has
 * turned sensor check on.
 */
package com.oplus.postmanservice.camera.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;

import com.oplus.postmanservice.camera.R;
import com.oplus.postmanservice.camera.bean.CameraInfo;
import com.oplus.postmanservice.camera.detect.DetectSensorCheck;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class CameraCheckHelper {
    private static final String TAG = "CameraInfoHelper";

    /**
     * camera type key
     */
    private static final CameraCharacteristics.Key<int[]> cameraTypeKey =
            new CameraCharacteristics.Key<>(
                    "com.oplus.supported.cameraid.type", int[].class);

    /**
     * front camera list
     */
    private final List<CameraInfo> frontCameraInfos = new ArrayList<>();

    /**
     * rear camera list
     */
    private final List<CameraInfo> rearCameraInfos = new ArrayList<>();

    /**
     * Set only once, in the constructor, from the config load; reInitialize does not update it.
     */
    private final boolean cameraInfoInitialized;

    private DetectSensorCheck sensorCheck;
    /**
     * Assigned only in initCameraInfo, so it stays false until that runs; it decides which label
     * table getCameraNameResId uses.
     */
    private boolean sensorCheckEnabled = false;
    /**
     * Only ever set to true in this class, by an empty camera id list or by the
     * all-sensors-invalid fallback. Once set, every later initCameraInfo with sensor check enabled
     * takes the fallback branch.
     */
    private boolean allSensorCheckFailed = false;

    private final CameraManager cameraManager;

    /**
     * Sensor check is prepared only when the config list yields cameras. If it does not,
     * sensorCheck stays null until initCameraInfo calls initSensorCheck.
     */
    private CameraCheckHelper() {
        cameraManager =
                (CameraManager) ContextUtils.getContext().getSystemService(Context.CAMERA_SERVICE);
        cameraInfoInitialized = initCameraInfoFromConfig();
        if (cameraInfoInitialized) {
            initSensorCheck();
        }
    }

    /**
     * The instance is created lazily by SingletonHolder on the first call, so the config parsing
     * and camera queries in the constructor run on the calling thread.
     */
    public static synchronized CameraCheckHelper getInstance() {
        return CameraCheckHelper.SingletonHolder.getInstance();
    }

    public boolean isInitialized() {
        return cameraInfoInitialized;
    }

    public boolean isSensorCheckEnabled() {
        return sensorCheckEnabled;
    }

    /**
     * Results are refreshed only on devices that report sensor check support; elsewhere the object
     * is kept but its results are not refreshed here.
     */
    private void initSensorCheck() {
        sensorCheck = DetectSensorCheck.getInstance();
        if (sensorCheck.isSensorCheckSupported()) {
            sensorCheck.refreshSensorResult();
        }
        Log.d(TAG, "supportSensorCheck: " + sensorCheck);
    }

    /**
     * Get front camera lists
     */
    public List<CameraInfo> getFrontCameraInfos() {
        // Returns the live field, not a copy; each init path clears and refills this same list, so
        // a caller holding it sees later rebuilds.
        return frontCameraInfos;
    }

    /**
     * Get rear camera lists
     */
    public List<CameraInfo> getRearCameraInfos() {
        // Same live-list behaviour as the front list.
        return rearCameraInfos;
    }

    /**
     * These types are exactly the indexes whose cameraNameResIds entries are front labels; every
     * other type, including unknown ones, counts as rear.
     */
    public boolean isFrontCamera(int cameraType) {
        return cameraType == 1
                || cameraType
                == 3
                || cameraType
                == 5
                || cameraType == 7
                || cameraType == 10
                || cameraType
                == 18;
    }

    /**
     * Yields "" when there is no map at all but null when the map lacks the key. Callers test with
     * TextUtils.isEmpty, so both count as missing.
     */
    private String getConfigStringValue(String key) {
        HashMap<String, String> vendorTagMap = ConfigDataBase.getInstance().getVendorTagMap();
        if (vendorTagMap != null) {
            return vendorTagMap.get(key);
        }
        return "";
    }

    /**
     * The value is parsed as a signed byte and must be positive: "1" gives true, "0" or "-1" give
     * false. Out-of-range text such as "200" or non-numbers are logged and give false.
     */
    public static boolean getConfigBooleanValue(String key) {
        HashMap<String, String> vendorTagMap = ConfigDataBase.getInstance().getVendorTagMap();
        if (vendorTagMap == null || !vendorTagMap.containsKey(key)) {
            return false;
        }
        try {
            if (vendorTagMap.get(key) == null) {
                return false;
            }
            byte value = Byte.parseByte(vendorTagMap.get(key));
            return value > 0;
        } catch (NumberFormatException e) {
            Log.e(TAG, "getConfigBooleanValue, key: " + key
                    + ", value: " + vendorTagMap.get(key), e);
            return false;
        }
    }

    /**
     * True only when sensor check is supported or all sensors already failed, the physical type
     * list is configured, and the run is self diagnosis. Example: supported but running another
     * detect type gives false.
     */
    private boolean isSensorCheck2Supported() {
        boolean isSensorCheckPhysicalCameraTypeListSupported =
                !TextUtils.isEmpty(getConfigStringValue(
                        "com.oplus.engineercamera.configure.sensor.check.physical.camera.type.list"));
        Log.d(TAG, "getSensorCheck2Supported, isSensorCheckPhysicalCameraTypeListSupported: "
                + isSensorCheckPhysicalCameraTypeListSupported + ", mIsAllSensorCheckFailed: "
                + allSensorCheckFailed);
        return (sensorCheck != null && sensorCheck.isSensorCheckSupported()
                || allSensorCheckFailed)
                && isSensorCheckPhysicalCameraTypeListSupported
                && DetectFilter.getCurrentDetectType() == DetectTypeEnum.SELF_DIAGNOSIS;
    }

    /**
     * Fallback that lists the cameras named in the physical type config with camera id -1. If that
     * config is empty it logs, returns false and leaves both lists unchanged, but the failed flag
     * stays set either way.
     */
    public boolean initCameraInfoWhenAllSensorInvalid() {
        allSensorCheckFailed = true;
        boolean result = false;
        String physicalCameraTypeListString =
                getConfigStringValue(
                        "com.oplus.engineercamera.configure.sensor.check.physical.camera.type.list");
        if (!TextUtils.isEmpty(physicalCameraTypeListString)) {
            List<CameraInfo> forTestCameraInfoList = new ArrayList<>();
            // An entry that is not an integer makes Integer.parseInt throw, and the exception
            // reaches the caller before the lists are cleared.
            parseCameraInfoList(forTestCameraInfoList, physicalCameraTypeListString);
            rearCameraInfos.clear();
            frontCameraInfos.clear();
            for (int i = 0; i < forTestCameraInfoList.size(); ++i) {
                CameraInfo cameraInfo = forTestCameraInfoList.get(i);
                if (cameraInfo.isFrontCamera()) {
                    frontCameraInfos.add(cameraInfo);
                } else {
                    rearCameraInfos.add(cameraInfo);
                }
            }
            Log.d(TAG, "initCameraInfoWhenAllSensorInvalid, front " + frontCameraInfos);
            Log.d(TAG, "initCameraInfoWhenAllSensorInvalid, rear " + rearCameraInfos);
            result = true;
        } else {
            Log.w(TAG, "initCameraInfoWhenAllSensorInvalid, "
                    + "can not get physical camera type from config, please check config");
        }
        return result;
    }

    /**
     * Rebuilds both lists from a live scan of camera ids. Returns false only when no id is found;
     * otherwise it returns true even if the chosen strategy adds nothing.
     */
    public boolean initCameraInfo() {
        /* get camera ids */
        String[] cameraIdList = new String[0];
        try {
            cameraIdList = cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            Log.e(TAG, "getCameraIdList error ", e);
        }
        Log.i(TAG, "camera id list:" + Arrays.toString(cameraIdList));
        // The null check guards the array returned by getCameraIdList; a failed query leaves the
        // empty default array and lands here too.
        if (null == cameraIdList || cameraIdList.length == 0) {
            allSensorCheckFailed = true;
            // Sensor check enablement is still recorded so getCameraNameResId uses the sensor
            // labels even though the lists are left as they were.
            sensorCheckEnabled = isSensorCheck2Supported();
            return false;
        }
        rearCameraInfos.clear();
        frontCameraInfos.clear();
        // Sensor results must be refreshed before isSensorCheck2Supported and the hasSensorResult
        // queries made by the chosen strategy.
        initSensorCheck();
        sensorCheckEnabled = isSensorCheck2Supported();
        // Maps go from camera type to numeric camera id, iterate in ascending type order, and keep
        // only the last id seen for a repeated type.
        TreeMap<Integer, Integer> frontCameraTreeMap = new TreeMap<>();
        TreeMap<Integer, Integer> rearCameraTreeMap = new TreeMap<>();
        for (String cameraId : cameraIdList) {
            if (TextUtils.isEmpty(cameraId)) {
                Log.w(TAG, "null camera id");
                continue;
            }
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                Log.e(TAG, "getCameraCharacteristics error ", e);
                continue;
            }
            int[] cameraType =
                    characteristics.get(CameraCheckHelper.cameraTypeKey);
            // A camera without the vendor type key is treated as type 0, the rear main slot.
            if (cameraType == null || cameraType.length <= 0) {
                cameraType = new int[]{0};
            }
            // Types at or beyond the name table size (27) cannot be labelled and are dropped.
            if (cameraType[0] >= CameraCheckHelper.cameraNameResIds.length) {
                Log.e(TAG, "initialize, cameraType: " + cameraType[0] + ", is out of bounds");
                continue;
            }
            // Sensor-only types and negative types are excluded; this binarySearch result is only
            // meaningful while CameraUtils.sensorTypeIds is sorted ascending, and the same holds
            // for getDefaultTypeIds.
            if (Arrays.binarySearch(CameraUtils.sensorTypeIds, cameraType[0]) < 0
                    && cameraType[0] >= 0) {
                // In self diagnosis, default types are skipped, so they never reach the maps.
                if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.SELF_DIAGNOSIS
                        && Arrays.binarySearch(CameraUtils.getDefaultTypeIds(), cameraType[0]) >= 0) {
                    continue;
                }
                // Any facing other than back, for example front or external, goes to the front
                // map.
                if (characteristics.get(CameraCharacteristics.LENS_FACING)
                        == CameraCharacteristics.LENS_FACING_BACK) {
                    // Camera ids are assumed numeric; Integer.parseInt throws on any other id and
                    // aborts the scan.
                    rearCameraTreeMap.put(cameraType[0], Integer.parseInt(cameraId));
                } else {
                    frontCameraTreeMap.put(cameraType[0],
                            Integer.parseInt(cameraId));
                }
            }
        }
        // Sensor check on with failed sensors or no usable camera uses the config fallback; sensor
        // check on with cameras uses sensor results; sensor check off picks fixed main and
        // secondary slots.
        if (sensorCheckEnabled && (allSensorCheckFailed || (frontCameraTreeMap.size() == 0
                && rearCameraTreeMap.size() == 0))) {
            initCameraInfoWhenAllSensorInvalid();
        } else if (sensorCheckEnabled) {
            initCameraInfoWithSensorCheck(frontCameraTreeMap, rearCameraTreeMap);
        } else {
            initCameraInfoWithoutSensorCheck(frontCameraTreeMap, rearCameraTreeMap);
        }

        return true;
    }

    /**
     * Type 15 is added only when the portrait mono physical-id config flag is positive. Duplicates
     * are rejected through List.contains, which relies on CameraInfo.equals.
     */
    private void addCameraInfo(int cameraType, int cameraId, String diagnosisId,
                               boolean isFrontCamera) {
        if (15 == cameraType && !getConfigBooleanValue(
                "com.oplus.engineercamera.configure.rear.portrait.mono1.physicalid.support")) {
            return;
        }
        CameraInfo cameraInfo =
                new CameraInfo(cameraType, cameraId, diagnosisId,
                        isFrontCamera);
        Log.d(TAG, "add " + cameraInfo);
        if (isFrontCamera) {
            if (!frontCameraInfos.contains(cameraInfo)) {
                frontCameraInfos.add(cameraInfo);
            }
        } else {
            if (!rearCameraInfos.contains(cameraInfo)) {
                rearCameraInfos.add(cameraInfo);
            }
        }
    }

    /**
     * Fills at most two rear slots, typed 0 and 2, and two front slots, typed 1 and 3, whatever
     * the real types are. Example: rear map {0→0, 2→2, 6→4} adds type 0 with id 0 and type 2 with
     * id 2; type 6 is not listed.
     */
    private void initCameraInfoWithoutSensorCheck(TreeMap<Integer, Integer> frontCameraTreeMap,
                                                  TreeMap<Integer, Integer> rearCameraTreeMap) {
        // With no rear camera found, placeholders with id -1 appear only for slots that have a
        // sensor result.
        if (rearCameraTreeMap == null || rearCameraTreeMap.size() == 0) {
            if (sensorCheck.hasSensorResult(0)) {
                addCameraInfo(0,
                        -1,
                        "070202",
                        false);
            }
            if (sensorCheck.hasSensorResult(2)) {
                addCameraInfo(2,
                        -1,
                        "22030-1",
                        false);
            }
        } else {
            // The lowest rear type becomes the main camera.
            int main = rearCameraTreeMap.firstKey();
            int secondMain = -1;
            Integer mainCameraId = rearCameraTreeMap.get(main);
            int mainId = -1;
            if (mainCameraId != null) {
                mainId = mainCameraId;
            }
            if (mainId != -1
                    || sensorCheck.hasSensorResult(0)) {
                addCameraInfo(0,
                        mainId,
                        "070202",
                        false);
            }
            // The next higher type after main becomes the secondary; a single rear camera leaves
            // secondMain at -1.
            Integer cameraType = rearCameraTreeMap.higherKey(main);
            if (cameraType != null) {
                secondMain =
                        rearCameraTreeMap.get(cameraType) == null ? -1
                                : rearCameraTreeMap.get(cameraType);
            }
            if (secondMain != -1
                    || sensorCheck.hasSensorResult(2)) {
                // The diagnosis id ends with the camera id, so id 2 gives "220302" and a missing
                // camera gives "22030-1".
                addCameraInfo(2,
                        secondMain,
                        "22030" + secondMain,
                        false);
            }
        }
        if (frontCameraTreeMap == null || frontCameraTreeMap.size() == 0) {
            // Front placeholders follow the same sensor-result rule as the rear ones.
            if (sensorCheck.hasSensorResult(1)) {
                addCameraInfo(1,
                        -1,
                        "070201",
                        true);
            }
            if (sensorCheck.hasSensorResult(3)) {
                addCameraInfo(3,
                        -1,
                        "22030-1",
                        true);
            }
        } else {
            // prefer camera type 25 as the front main camera when present
            Integer cameraType = 25;
            int frontCameraMain = 25;
            // Without type 25 the lowest front type is used; example: map {1→1, 25→5} picks id 5
            // as front main.
            if (!frontCameraTreeMap.containsKey(cameraType)) {
                frontCameraMain = frontCameraTreeMap.firstKey();
            }
            Integer frontCameraMainId = frontCameraTreeMap.get(frontCameraMain);
            int mainId = frontCameraMainId == null ? -1 : frontCameraMainId;
            if (mainId != -1
                    || sensorCheck.hasSensorResult(1)) {
                addCameraInfo(1, mainId, "070201", true);
            }
            int frontSecondMain = 0;
            // The secondary is the next type above the chosen main, so types below 25 are never
            // secondary when 25 is present.
            cameraType = frontCameraTreeMap.higherKey(frontCameraMain);
            // Fold-screen devices never get a second front entry from this path.
            if (cameraType != null && !FoldScreenUtil.isFoldScreen(ContextUtils.getContext())) {
                frontSecondMain = frontCameraTreeMap.get(cameraType) == null ? -1
                        : frontCameraTreeMap.get(cameraType);
                if (frontSecondMain != -1
                        || sensorCheck.hasSensorResult(3)) {
                    addCameraInfo(3, frontSecondMain,
                            "22030" + frontSecondMain, true);
                }
            }
        }
    }

    /**
     * Builds entries with camera id -1 from a comma-separated type list, skipping sensor types and
     * negative types; ids are filled in later by fillCameraIds when needed.
     */
    private void parseCameraInfoList(List<CameraInfo> cameraInfoList,
                                     String cameraInfoListString) {
        String[] realCameraTypeList = cameraInfoListString.split(",");
        for (int i = 0; i < realCameraTypeList.length; ++i) {
            // Entries must be plain integers; spaces or empty items make parseInt throw.
            int type = Integer.parseInt(realCameraTypeList[i]);
            if (Arrays.binarySearch(CameraUtils.sensorTypeIds, type) >= 0) {
                continue;
            }
            if (type < 0) {
                continue;
            }
            CameraInfo cameraInfo =
                    new CameraInfo(type, -1, "", isFrontCamera(type));
            if (type == 1) {
                cameraInfo.setDiagnosisId("070201");
            } else if (type == 0) {
                cameraInfo.setDiagnosisId("070202");
            } else {
                // The suffix is the position in the config string, not the type. Example: "0,1,3"
                // gives type 3 the id "220302"; skipped entries still use up positions.
                cameraInfo.setDiagnosisId("22030" + i);
            }
            cameraInfoList.add(cameraInfo);
        }
    }

    /**
     * Chooses between sensor-derived placeholders and real cameras, based on whether every sensor
     * check passed.
     */
    private void initCameraInfoWithSensorCheck(
            TreeMap<Integer, Integer> frontCameraTreeMap,
            TreeMap<Integer, Integer> rearCameraTreeMap) {
        boolean isAllSensorCheckPass = sensorCheck.isAllSensorCheckPass();
        if (!isAllSensorCheckPass) {
            // Only preferred types with a sensor result are listed, each with camera id -1; types
            // 0 and 1 get their fixed diagnosis ids and others use "22030" plus the type.
            for (int preferredTypeId : CameraUtils.preferredTypeIds) {
                boolean isFrontCamera = isFrontCamera(preferredTypeId);
                if (sensorCheck.hasSensorResult(preferredTypeId)) {
                    String diagnosisId = "22030" + preferredTypeId;
                    if (preferredTypeId
                            == 0) {
                        diagnosisId = "070202";
                    }
                    if (preferredTypeId
                            == 1) {
                        diagnosisId = "070201";
                    }
                    addCameraInfo(preferredTypeId,
                            -1,
                            diagnosisId,
                            isFrontCamera);
                }
            }
        } else {
            // When all sensors pass, every scanned rear type is listed with its real id, unlike
            // the slot mapping of the path without sensor check.
            for (Integer type : rearCameraTreeMap.keySet()) {
                if (type == null) {
                    continue;
                }
                int cameraId = -1;
                if (rearCameraTreeMap.get(type) != null) {
                    cameraId = rearCameraTreeMap.get(type);
                }
                if (cameraId != -1) {
                    if (type == 0) {
                        addCameraInfo(type,
                                cameraId,
                                "070202",
                                false);
                    } else {
                        addCameraInfo(type,
                                cameraId,
                                "22030" + cameraId,
                                false);
                    }
                }
            }
            // Front cameras follow the same rule, with type 1 getting the fixed front main
            // diagnosis id.
            for (Integer type : frontCameraTreeMap.keySet()) {
                if (type == null) {
                    continue;
                }
                int cameraId = -1;
                if (frontCameraTreeMap.get(type) != null) {
                    cameraId = frontCameraTreeMap.get(type);
                }
                if (cameraId != -1) {
                    if (type == 1) {
                        addCameraInfo(type,
                                cameraId,
                                "070201",
                                true);
                    } else {
                        addCameraInfo(type,
                                cameraId,
                                "22030" + cameraId,
                                true);
                    }
                }
            }
        }
    }

    /**
     * Reloads the lists from config; its success flag is not kept, so isInitialized still reports
     * the constructor's result.
     */
    public void reInitialize() {
        initCameraInfoFromConfig();
    }

    /**
     * Initialize camera information.
     */
    private boolean initCameraInfoFromConfig() {
        // get real camera type from config, like 0,1,2,3,4,5,6,...
        String realCameraTypeListString =
                getConfigStringValue("com.oplus.engineercamera.configure.camera.type.list");
        // An empty config leaves the current lists untouched.
        if (TextUtils.isEmpty(realCameraTypeListString)) {
            Log.w(TAG, "reInitialize, can not get camera type from config, please check config");
            return false;
        }

        List<CameraInfo> cameraInfoList = new ArrayList<>();
        parseCameraInfoList(cameraInfoList, realCameraTypeListString);
        // Fails only when the camera id list cannot be read; unmatched entries keep id -1 and are
        // still listed.
        if (!fillCameraIds(cameraInfoList)) {
            return false;
        }

        // Lists are cleared only after parsing and id filling succeed, so a failure keeps the
        // previous contents.
        rearCameraInfos.clear();
        frontCameraInfos.clear();
        for (int i = 0; i < cameraInfoList.size(); ++i) {
            CameraInfo cameraInfo = cameraInfoList.get(i);
            if (cameraInfo.isFrontCamera()) {
                frontCameraInfos.add(cameraInfo);
            } else {
                rearCameraInfos.add(cameraInfo);
            }
        }

        Log.d(TAG, "front " + frontCameraInfos);
        Log.d(TAG, "rear " + rearCameraInfos);

        return true;
    }

    /**
     * Writes real camera ids into the parsed entries by matching each camera's vendor type.
     * Per-camera errors skip that camera; only a failed id list query returns false.
     */
    private boolean fillCameraIds(List<CameraInfo> cameraInfoList) {
        // get all camera ids and corresponding camera types
        String[] cameraIdList;
        try {
            cameraIdList = cameraManager.getCameraIdList();
        } catch (Exception e) {
            Log.e(TAG, "reInitialize, get camera id error: " + e);
            return false;
        }
        // A null id list is treated as zero cameras, so the method still returns true.
        int mumOfCamera = cameraIdList != null ? cameraIdList.length : 0;
        int[] cameraType;
        for (int i = 0; i < mumOfCamera; i++) {
            String currentCameraId = cameraIdList[i];
            CameraCharacteristics characteristics;
            try {
                characteristics = cameraManager.getCameraCharacteristics(currentCameraId);
            } catch (Exception e) {
                Log.e(TAG, "reInitialize, get camera info error in camera id: "
                        + currentCameraId + "\n" + e);
                // Skip this camera id
                continue;
            }
            try {
                cameraType = characteristics.get(cameraTypeKey);
            } catch (Exception e) {
                Log.e(TAG, "initialize, get camera type error: " + e);
                continue;
            }
            // A missing type becomes -1, which matches no entry because parsing drops negative
            // types.
            int cameraIndex = (cameraType == null || cameraType.length == 0) ? -1 : cameraType[0];
            // Only the upper bound is checked; negative indexes pass and simply find no match.
            if (cameraIndex >= cameraNameResIds.length) {
                Log.e(TAG, "initialize, cameraType: "
                        + cameraIndex + ", is out of bounds");
                continue;
            }

            // fill camera id
            for (int j = 0; j < cameraInfoList.size(); ++j) {
                CameraInfo cameraInfo = cameraInfoList.get(j);
                // Every entry of this type gets the id, and a later camera of the same type
                // overwrites an earlier one.
                if (cameraIndex == cameraInfo.getCameraType()) {
                    cameraInfo.setCameraId(Integer.parseInt(currentCameraId));
                }
            }
            Log.d(TAG, "initialize, cameraType: " + cameraIndex
                    + ", currentCameraId: " + currentCameraId);
        }
        return true;
    }

    /**
     * Get the resource id corresponding to the camera.
     *
     * @param cameraType camera type
     * @return resource id
     */
    public int getCameraNameResId(int cameraType) {
        // The sensor-check table takes over as soon as initCameraInfo has enabled sensor check.
        if (sensorCheckEnabled) {
            return getCameraNameResIdWithSensorCheck(cameraType);
        }

        int result = 0;
        // Indexes 21 to 25 are never assigned in the static block, so they return 0 like
        // out-of-range types.
        if (cameraType >= 0 && cameraType < cameraNameResIds.length) {
            result = cameraNameResIds[cameraType];
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Labels follow diagnosis roles rather than raw type names; types 13 and 15 share the mono
     * label, and any unlisted type returns 0.
     */
    private int getCameraNameResIdWithSensorCheck(int cameraType) {
        Log.d(TAG,
                "getCameraNameResIdSupportSensorCheck, cameraType: " + cameraType);
        int resId;
        switch (cameraType) {
            case 0:
                resId = R.string.item_rear_main_camera_label;
                break;
            case 2:
                resId = R.string.item_rear_uw_camera_label;
                break;
            case 6:
                resId = R.string.item_rear_tele_camera_label;
                break;
            case 13:
            case 15:
                resId = R.string.item_rear_mono_camera_label;
                break;
            case 17:
                resId = R.string.item_rear_macro_camera_label;
                break;
            case 1:
                // Type 1 is labelled as the fold front camera on fold-screen devices.
                if (FoldScreenUtil.isFoldScreen(ContextUtils.getContext())) {
                    resId = R.string.item_fold_front_camera_label;
                } else {
                    resId = R.string.item_front_main_camera_label;
                }
                break;
            case 3:
                resId = R.string.item_front_second_camera_label;
                break;
            case 26:
                resId = R.string.item_rear_second_tele_camera_label;
                break;
            case 20:
                resId = R.string.item_rear_multi_spectral_camera_label;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    /* 默认支持这么多摄像头 */
    private static final int NUM_OF_CAMERAS_SUPPORTED = 27;

    /**
     * Indexed by camera type; the bound also limits which types initCameraInfo and fillCameraIds
     * accept.
     */
    private static final int[] cameraNameResIds =
            new int[NUM_OF_CAMERAS_SUPPORTED];

    static {
        cameraNameResIds[0] = R.string.camera_type_rear_rgb;
        cameraNameResIds[1] = R.string.item_front_camera_label;
        cameraNameResIds[2] = R.string.item_back_second_camera_label;
        cameraNameResIds[3] = R.string.item_front_second_camera_label;
        cameraNameResIds[4] = R.string.camera_type_rear_aux_ir;
        cameraNameResIds[5] = R.string.camera_type_front_aux_ir;
        cameraNameResIds[6] = R.string.camera_type_rear_aux_rgb_2;
        cameraNameResIds[7] = R.string.camera_type_front_aux_rgb_2;
        cameraNameResIds[8] = R.string.camera_type_rear_portrait;
        cameraNameResIds[9] = R.string.camera_type_rear_tof_3d;
        cameraNameResIds[10] = R.string.camera_type_front_portrait;
        cameraNameResIds[11] = R.string.camera_type_rear_second_portrait;
        cameraNameResIds[12] = R.string.camera_type_rear_sat;
        cameraNameResIds[13] = R.string.camera_type_rear_mono_1;
        cameraNameResIds[14] = R.string.camera_type_rear_mono_2;
        cameraNameResIds[15] = R.string.camera_type_rear_portrait_mono_1;
        cameraNameResIds[16] = R.string.camera_type_rear_portrait_mono_2;
        cameraNameResIds[17] = R.string.camera_type_rear_aux_macro;
        cameraNameResIds[18] = R.string.camera_type_front_aux_aon;
        cameraNameResIds[19] = R.string.camera_type_rear_microscope;
        // Index 26 is set before 20; the order has no effect, as each assignment targets its own
        // slot.
        cameraNameResIds[26] = R.string.item_rear_second_tele_camera_label;
        cameraNameResIds[20] = R.string.item_rear_multi_spectral_camera_label;
    }

    /**
     * The instance is built when this holder class is first loaded, which the JVM performs once.
     */
    private static class SingletonHolder {
        private static final CameraCheckHelper INSTANCE = new CameraCheckHelper();

        public static CameraCheckHelper getInstance() {
            return CameraCheckHelper.SingletonHolder.INSTANCE;
        }
    }
}

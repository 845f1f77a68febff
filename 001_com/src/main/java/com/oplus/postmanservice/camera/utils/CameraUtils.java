/*
 * Camera helper routines that choose a preview or photo size from a supported list by aspect
 * ratio, map a camera type id to a camera id for one of two platform codes, and report the largest
 * camera id defined for the running platform. findOptimalSize depends on getAspectRatio to turn a
 * ratio code into a float and on getScreenWidth to rank preview candidates. The type id arrays and
 * characteristic keys are shared static constants.
 */
package com.oplus.postmanservice.camera.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraUtils {
    private static final String TAG = "CameraUtils";
    public static final int[] sensorTypeIds = {8, 9, 10, 11, 12, 24, 25, 28};
    public static final int[] preferredTypeIds = {1, 3, 0, 2, 6, 13, 15, 17, 26, 20};
    /**
     * Returned by getDefaultTypeIds; its single entry 20 has a case in both platform branches of
     * getCameraTypeId.
     */
    public static final int[] defaultTypeIds = {20};
    /**
     * Characteristic key built from a vendor tag name, typed as a single Integer.
     */
    public static final CameraCharacteristics.Key<Integer> supportKey =
            new CameraCharacteristics.Key<>("com.oplus.autoDiag.support", int.class);
    /**
     * Vendor characteristic key of the same kind, typed as an int array.
     */
    public static final CameraCharacteristics.Key<int[]> moduleValidKey =
            new CameraCharacteristics.Key<>("com.oplus.autoDiag.moduleValid", int[].class);

    /**
     * Find optimal preview or photo size.
     *
     * @param context 应用上下文
     * @param isPreview True: find optimal preview size, False: find optimal photo size.
     * @param ratioSize 16:9, 4:3, 1:1 or 2:1
     * @param sizes Supported size list.
     */
    public static Size findOptimalSize(Context context, boolean isPreview, int ratioSize, Size[] sizes) {
        // Null or empty input gives null, so callers must handle a null Size.
        if (sizes == null || sizes.length == 0) {
            return null;
        }

        List<Size> eligibleSizes = new ArrayList<>();
        // Example: ratioSize 2 gives 4/3, about 1.3333. A 1440x1080 size also gives 1.3333 and
        // passes the 0.01 tolerance, while 1920x1080 (1.7778) does not.
        float currentRatio = getAspectRatio(ratioSize);
        Log.v(TAG, "findOptimalSize, ratio: " + currentRatio);
        for (Size size : sizes) {
            float ratio = (float) size.getWidth() / (float) size.getHeight();
            if (Math.abs(ratio - currentRatio) < 0.01f) {
                eligibleSizes.add(size);
            }
        }

        // When no size is near the requested ratio, the first supported size is returned whatever
        // its ratio.
        if (eligibleSizes.size() == 0) {
            return sizes[0];
        }

        if (!isPreview) {
            // Pick the widest matching size
            Size optimalSize = eligibleSizes.get(0);
            for (Size size : eligibleSizes) {
                // The strict comparison keeps the earliest of several equally wide sizes.
                if (optimalSize.getWidth() < size.getWidth()) {
                    optimalSize = size;
                }
            }
            return optimalSize;
        }

        // The preview path ranks candidates by how close their height is to the screen width in
        // pixels. For example, with a width of 1080, 1920x1080 (diff 0) beats 1280x720 (diff 360).
        // A null context gives -1, which makes the smallest height win.
        int screenWidth = getScreenWidth(context);
        int minDiffHeight = Math.abs(eligibleSizes.get(0).getHeight() - screenWidth);
        Size optimalSize = eligibleSizes.get(0);
        for (Size size : eligibleSizes) {
            int diffHeight = Math.abs(size.getHeight() - screenWidth);
            // The strict comparison keeps the first size when two are equally close.
            if (minDiffHeight > diffHeight) {
                minDiffHeight = diffHeight;
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * Get the corresponding camera id based on the passed in type id.
     *
     * @param platformType 1 QCOM 2 MTK
     * @param typeId camera type id
     * @return the camera id of camera2
     */
    public static int getCameraTypeId(int platformType, int typeId) {
        // Platform code 2 selects the MTK enum and 1 selects the QCOM enum. Any other platform
        // code, or a type id with no case, falls through to -1.
        if (platformType == 2) {
            switch (typeId) {
                case 0:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_MAIN_MTK.getId();
                case 1:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_FRONT_MAIN_MTK.getId();
                case 2:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_UW_MTK.getId();
                case 3:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_FRONT_SECOND_MTK.getId();
                case 6:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_TELE_MTK.getId();
                case 13:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_MONO_MTK.getId();
                case 17:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_MACRO_MTK.getId();
                case 20:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_MULTI_SPECTRAL_MTK.getId();
                case 26:
                    return CameraMtkTypeId.CAMERA_TYPE_ID_REAR_SECOND_TELE_MTK.getId();
                default:
                    // do nothing
            }
        } else if (platformType == 1) {
            switch (typeId) {
                case 0:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_MAIN_QCOM.getId();
                case 1:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_FRONT_MAIN_QCOM.getId();
                case 2:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_UW_QCOM.getId();
                case 6:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_TELE_QCOM.getId();
                // Type ids 13 and 15 both map to the mono camera here, while the MTK branch has no
                // case for 15 and returns -1 for it.
                case 13:
                case 15:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_MONO_QCOM.getId();
                case 17:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_MACRO_QCOM.getId();
                case 20:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_MULTI_SPECTRAL_QCOM.getId();
                case 3:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_FRONT_AUX_QCOM.getId();
                case 26:
                    return CameraQcomTypeId.CAMERA_TYPE_ID_REAR_SECOND_TELE_QCOM.getId();
                default:
                    // do nothing
            }
        }
        return -1;
    }

    /**
     * Get the maximum value of all cameras by platform.
     *
     * @return max value of all cameras
     */
    public static int getMaxCameraTypeId() {
        // The enum is chosen from the running device, not from a passed platform code as in
        // getCameraTypeId. orElse(12) applies only if the chosen enum declares no constants.
        if (DeviceInfoUtils.isMtkPlatform()) {
            return Arrays.stream(CameraMtkTypeId.values())
                    .mapToInt(CameraMtkTypeId::getId)
                    .max()
                    .orElse(12);
        } else {
            return Arrays.stream(CameraQcomTypeId.values())
                    .mapToInt(CameraQcomTypeId::getId)
                    .max()
                    .orElse(12);
        }
    }

    public static int getScreenWidth(Context context) {
        // A null context returns -1 instead of throwing, and findOptimalSize uses that value as
        // the screen width.
        if (context == null) {
            return -1;
        }
        // Read from the display metrics of the context's resources at call time.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getAspectRatio(int ratio) {
        // Codes 2, 3 and 4 select 4:3, 1:1 and 2:1. Every other code falls back to 16:9 (about
        // 1.7778).
        switch (ratio) {
            case 2:
                return (float) 4 / (float) 3;
            case 3:
                return (float) 1 / (float) 1;
            case 4:
                return (float) 2 / (float) 1;
            default:
                return (float) 16 / (float) 9;
        }
    }

    public static int[] getDefaultTypeIds() {
        return defaultTypeIds;
    }
}

/*
 * Foreground check for face recognition that decides its result immediately in startCheck, from a
 * system property and the camera permission, and reports it with no later stage. onResult turns
 * any non-zero status into error t10090101 carrying a single manual repair entry 2208 built from
 * string resources. The item is offered only on devices with a front camera.
 */
package com.oplus.postmanservice.sensor.detect;

import androidx.core.content.PermissionChecker;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.sensor.R;
import com.oplus.wrapper.os.SystemProperties;

public class ItemFaceRecognition extends RealtimeForegroundDetection {
    @Override
    public void performCheck() {
        Log.d("ItemFaceRecognition", "stopDetect");
    }

    @Override
    public void startCheck() {
        int checkSelfPermission = PermissionChecker.checkSelfPermission(ContextUtils.getContext(), "android.permission.CAMERA");
        // An unset property reads as 0, so on such devices the result is NORMAL without looking at
        // the permission.
        int cameraUnAvailability = SystemProperties.getInt("persist.sys.face.hardware.unavailable", 0);
        Log.d("ItemFaceRecognition", "Face Recognition face_camera_unavailable = " + cameraUnAvailability);
        // The permission matters only when the property is non-zero. Then denied gives ABNORMAL
        // and granted (PERMISSION_GRANTED) gives NORMAL.
        if (cameraUnAvailability == 0) {
            reportDiagnosisCode(DiagnosisResult.NORMAL.getCode());
        } else if (checkSelfPermission != PermissionChecker.PERMISSION_GRANTED) {
            Log.d("ItemFaceRecognition", "Face Recognition reference = " + checkSelfPermission);
            reportDiagnosisCode(DiagnosisResult.ABNORMAL.getCode());
        } else {
            Log.d("ItemFaceRecognition", "Face Recognition normal = " + checkSelfPermission);
            reportDiagnosisCode(DiagnosisResult.NORMAL.getCode());
        }
    }

    @Override
    public String getKey() {
        // A fixed key, whereas the other items here return proxy.getId().
        return "item_face_recognition";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(this.getContext(), R.string.item_face_recognition)
                .build();
    }

    @Override
    public void onResult(int status, DiagnosisData data) {
        data.setDiagnosisResult(String.valueOf(status));
        // Any non-zero status adds the error, not only the code of ABNORMAL. Repair number 2208 is
        // set both on the RepairInfo and as the error's repair list.
        if (status != 0) {
            RepairInfo repairInfo = new RepairInfo();
            ErrorData errorData = new ErrorData();
            repairInfo.setRepairNo("2208");
            repairInfo.setRepairType(1);
            repairInfo.setAuto(false);
            // The name, action label and description come from resources through the ContextUtils
            // context, not from getContext().
            repairInfo.setRepairName(ContextUtils.getContext().getString(R.string.item_face_recognition_result_title));
            repairInfo.setActionLabel(ContextUtils.getContext().getString(R.string.item_face_recognition_repair_action));
            repairInfo.setRepairDes(ContextUtils.getContext().getString(R.string.item_face_recognition_result_description));
            errorData.addRepairInfo(repairInfo);
            errorData.setRepairList("2208");
            errorData.setErrorNo("t10090101");
            data.addErrorData(errorData);
        }
    }

    @Override
    public boolean isCheckable() {
        // A device without the front camera feature never offers the item, so startCheck and
        // onResult are not reached on it.
        boolean cameraSupport = FeatureUtils.hasFeature(getContext(), "android.hardware.camera.front");
        if (!cameraSupport) {
            Log.d("ItemFaceRecognition", "Do not has the PackageManager.FEATURE_CAMERA_FRONT feature!");
        }
        return cameraSupport;
    }

    @Override
    public void onChangeToForeground() {
        // Only logs; returning to the foreground does not re-run the check.
        Log.d("ItemFaceRecognition", "onChangeToForeground");
    }
}

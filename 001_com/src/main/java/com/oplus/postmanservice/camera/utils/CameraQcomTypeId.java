/*
 * Gives each named camera type its numeric camera id on the Qcom platform, read through getId. Ids
 * run from 0 to 11 with none skipped. The same type can carry a different number than in
 * CameraMtkTypeId, such as rear macro at 6 here and 8 there.
 */
package com.oplus.postmanservice.camera.utils;

/**
 * 骁龙平台的摄像头类型id
 */
public enum CameraQcomTypeId {
    CAMERA_TYPE_ID_REAR_MAIN_QCOM(0),
    CAMERA_TYPE_ID_FRONT_MAIN_QCOM(1),
    CAMERA_TYPE_ID_REAR_UW_QCOM(2),
    CAMERA_TYPE_ID_FRONT_AUX_QCOM(3),
    CAMERA_TYPE_ID_REAR_TELE_QCOM(4),
    CAMERA_TYPE_ID_REAR_MONO_QCOM(5),
    CAMERA_TYPE_ID_REAR_MACRO_QCOM(6),
    CAMERA_TYPE_ID_REAR_MICRO_QCOM(7),
    CAMERA_TYPE_ID_REAR_SECOND_TELE_QCOM(8),
    CAMERA_TYPE_ID_FRONT_AUX_UW_QCOM(9),
    CAMERA_TYPE_ID_FRONT_AUX_IR_QCOM(10),
    CAMERA_TYPE_ID_REAR_MULTI_SPECTRAL_QCOM(11);

    private final int mTypeId;

    CameraQcomTypeId(int typeId) {
        this.mTypeId = typeId;
    }

    public int getId() {
        return this.mTypeId;
    }
}

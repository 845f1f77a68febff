/*
 * Gives each named camera type its numeric camera id on the Mtk platform, read through getId. The
 * ids are not contiguous, so ordinal() must not stand in for getId().
 */
package com.oplus.postmanservice.camera.utils;

/**
 * MTK平台的摄像头类型id
 */
public enum CameraMtkTypeId {
    CAMERA_TYPE_ID_REAR_MAIN_MTK(0),
    CAMERA_TYPE_ID_FRONT_MAIN_MTK(1),
    CAMERA_TYPE_ID_REAR_UW_MTK(2),
    CAMERA_TYPE_ID_FRONT_SECOND_MTK(3),
    CAMERA_TYPE_ID_REAR_TELE_MTK(4),
    CAMERA_TYPE_ID_FRONT_THIRD_MTK(5),
    CAMERA_TYPE_ID_REAR_SECOND_TELE_MTK(6),
    CAMERA_TYPE_ID_REAR_MACRO_MTK(8),
    CAMERA_TYPE_ID_REAR_MONO_MTK(10),
    CAMERA_TYPE_ID_REAR_MULTI_SPECTRAL_MTK(12);

    private final int mTypeId;

    CameraMtkTypeId(int typeId) {
        this.mTypeId = typeId;
    }

    public int getId() {
        return this.mTypeId;
    }
}

/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to the given diagnosis
 * item.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 摄像头崩溃次数检测
 */
public class DetectCameraCrash extends DetectCameraStampBase {
    public DetectCameraCrash(DiagnosisItem item) {
        super(item);
    }
}

/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to the given diagnosis
 * item.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 拍照时间 检测
 */
public class DetectCaptureTime extends DetectCameraStampBase {
    public DetectCaptureTime(DiagnosisItem item) {
        super(item);
    }
}

/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to the given diagnosis
 * item.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 摄像头预览检测
 */
public class DetectPreview extends DetectCameraStampBase {
    public DetectPreview(DiagnosisItem item) {
        super(item);
    }
}

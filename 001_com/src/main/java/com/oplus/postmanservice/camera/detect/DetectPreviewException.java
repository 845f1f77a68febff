/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to whichever diagnosis
 * item it receives.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 预览异常检测
 */
public class DetectPreviewException extends DetectCameraStampBase {
    public DetectPreviewException(DiagnosisItem item) {
        super(item);
    }
}

/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to the given diagnosis
 * item.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 摄像头录制 检测
 */
public class DetectRecording extends DetectCameraStampBase {
    public DetectRecording(DiagnosisItem item) {
        super(item);
    }
}

/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to the given diagnosis
 * item.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 启动时间 检测
 */
public class DetectLaunchTime extends DetectCameraStampBase {
    public DetectLaunchTime(DiagnosisItem item) {
        super(item);
    }
}

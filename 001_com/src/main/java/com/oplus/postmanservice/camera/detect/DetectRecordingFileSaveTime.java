/*
 * Applies DetectCameraStampBase's per-day stamp count check, unchanged, to whichever diagnosis
 * item it receives.
 */
package com.oplus.postmanservice.camera.detect;

import com.oplus.postmanservice.camera.bean.DiagnosisItem;

/**
 * 录制文件保存时间 检测
 */
public class DetectRecordingFileSaveTime extends DetectCameraStampBase {
    public DetectRecordingFileSaveTime(DiagnosisItem item) {
        super(item);
    }
}

/*
 * Base shape of a diagnosis item: eventIds names the stamp types it needs and windowMillis how far
 * back to read them. NetworkDetection queries StampDbHelper with both, skips items whose list is
 * empty, then calls diagnose, whose default null means no problem.
 */
package com.oplus.postmanservice.network.detect;

import androidx.annotation.Nullable;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有事件基类
 * 作用：
 * 1.约束各个诊断事件的基本结构；
 */
public class DetectionItem {

    // 默认保留10天的数据
    public long windowMillis = 10 * 24 * 60 * 60 * 1000L;

    public final List<String> eventIds = new ArrayList<>();

    public long getWindowMillis() {
        return windowMillis;
    }

    public List<String> getEventIds() {
        return eventIds;
    }

    @Nullable
    public DiagnosisData diagnose(Map<String, List<StampEvent>> data) {
        // 默认返回null，表示无问题
        return null;
    }
}

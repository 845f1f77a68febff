/*
 * Base for detection items that turn grouped stamp events into a DiagnosisData, carrying detection
 * ids and a history duration that subclasses can set through the protected fields.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetectionItem {
    protected static final long DEFAULT_DETECTION_HISTORY_DURATION = 864000000;
    /**
     * getDetectionIds returns this list as is, so callers and subclasses share one mutable list.
     */
    protected final List<String> mDetectionIds = new ArrayList();
    /**
     * The base performDetection always returns null.
     */
    protected long mHistoryDuration = DEFAULT_DETECTION_HISTORY_DURATION;

    public DiagnosisData performDetection(Map<String, List<StampEvent>> stampEventMap) {
        return null;
    }

    public List<String> getDetectionIds() {
        return this.mDetectionIds;
    }

    public long getDetectionHistoryDuration() {
        return this.mHistoryDuration;
    }
}

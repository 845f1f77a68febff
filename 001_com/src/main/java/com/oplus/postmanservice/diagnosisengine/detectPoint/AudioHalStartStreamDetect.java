/*
 * Counts stream-start events for the diagnostic code chosen at construction. Code 20131 counts
 * func values that contain the output-stream start name, and 20132 counts those that contain the
 * input-stream start name. Code 20211 counts events whose mode is exactly "3" and clears the
 * mode-3 flag. Each event's log data is parsed into a map first, and events that yield none are
 * skipped. Nothing is reset between detect calls, so results accumulate.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioHalStartStreamDetect {

    /**
     * Stays -1 under the no-argument constructor, which matches no case in detect, so no counting
     * happens.
     */
    private int mDiagnosticCode = -1;
    private int mTotalCount = 0;
    /**
     * Raised only on the 20211 path; after play or record detection it stays 0 while mTotalCount
     * grows.
     */
    private int mBuriedPointCount = 0;
    /**
     * Turns false on the first mode "3" event and never returns to true.
     */
    private boolean mMode3Flag = true;

    public AudioHalStartStreamDetect() {

    }

    public AudioHalStartStreamDetect(int diagnosticCode) {
        mDiagnosticCode = diagnosticCode;
    }

    public void detect(List<StampEvent> stampEvents) {
        // Any other code leaves all counters and the flag untouched.
        switch (mDiagnosticCode) {
            case 20131: {
                // 播放音频中播放音频停顿
                detectAudioPlay(stampEvents);
                break;
            }
            case 20132: {
                // 录音中录音停顿
                detectAudioRecord(stampEvents);
                break;
            }
            case 20211: {
                // 通话中丢帧
                detectTripartite(stampEvents);
                break;
            }
        }
    }

    private void detectAudioPlay(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // Gson reads the log data into a string-to-object map; an event that yields no map is
            // skipped.
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("func")) {
                String funcValue = (String) map.get("func");
                // Substring test, so a func value that merely contains this name also counts.
                if (funcValue.contains("start_output_stream")) {
                    mTotalCount++;
                }
            }
        }
    }

    private void detectAudioRecord(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("func")) {
                String funcValue = (String) map.get("func");
                if (funcValue.contains("start_input_stream")) {
                    mTotalCount++;
                }
            }
        }
    }

    private void detectTripartite(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("mode")) {
                String funcValue = (String) map.get("mode");
                // Exact equality: a mode of "3" counts, while "30" does not.
                if (funcValue.equals("3")) {
                    mTotalCount++;
                    mBuriedPointCount++;
                    mMode3Flag = false;
                }
            }
        }
    }

    public boolean getMode3Flag() {
        return mMode3Flag;
    }

    public int getTotalCount() {
        return mTotalCount;
    }


    /**
     * @return int 埋点数
     */
    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }

}

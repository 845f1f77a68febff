/*
 * Counts PCM-open style events for one diagnostic code chosen at construction. Code 20131 counts
 * func values that mention either of two output-side names. Code 20132 counts func values that
 * mention either of two input-side names. Code 20211 counts every event without reading it. Counts
 * build up over repeated detect calls, and the no-argument constructor's code of -1 makes detect
 * do nothing.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioHalPcmOpenDetect {

    private int mDiagnosticCode = -1;
    private int mTotalCount = 0;
    /**
     * Raised only on the 20211 path, where every event also raises mTotalCount, so there the two
     * stay equal.
     */
    private int mBuriedPointCount = 0;

    public AudioHalPcmOpenDetect() {

    }

    public AudioHalPcmOpenDetect(int diagnosticCode) {
        mDiagnosticCode = diagnosticCode;
    }

    public void detect(List<StampEvent> stampEvents) {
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
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(), type); // 将JSON数据转换为Map
            if (map == null) {
                continue;
            }

            if (map.containsKey("func")) {
                String funcValue = (String) map.get("func");
                // Either substring is enough, and an event matching both still adds one.
                if (funcValue.contains("pcm_open_prepare_helper") || funcValue.contains("out_create_mmap_buffer")) {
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
                // Either name counts; an event containing both adds only one.
                if (funcValue.contains("start_input_stream") || funcValue.contains("in_create_mmap_buffer")) {
                    mTotalCount++;
                }
            }
        }
    }

    private void detectTripartite(List<StampEvent> stampEvents) {
        // The event content is not read here, so events whose log data would not parse are counted
        // too.
        for (StampEvent stampEvent : stampEvents) {

            // 当前无判断规则
            mBuriedPointCount++;
            mTotalCount++;
        }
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

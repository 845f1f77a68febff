/*
 * Bundles a diagnosis item's name, key, count threshold and the stamp definition it checks;
 * setters fill it before a detector reads it.
 */
package com.oplus.postmanservice.camera.bean;

import com.oplus.postmanservice.common.utils.Log;

/**
 * 用于记录一个诊断项的信息
 */
public class DiagnosisItem {
    // 诊断项名字
    public String name = null;

    // 诊断项的KEY
    public String key = null;

    // 诊断阈值
    public int thresh = 0;

    // 诊断项对应的埋点关键字
    public BuriedPointItem buryPoint = null;

    public BuriedPointItem getBuryPoint() {
        return buryPoint;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getThresh() {
        return thresh;
    }

    public void setBuryPoint(BuriedPointItem buryPoint) {
        this.buryPoint = buryPoint;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the threshold as text. Input that does not parse, such as "abc" or null, leaves thresh
     * at 0 and is logged, so a detector then flags any day with at least one occurrence.
     */
    public void setThresh(String thresh) {
        try {
            this.thresh = Integer.parseInt(thresh);
        } catch (NumberFormatException e) {
            this.thresh = 0;
            Log.e("DiagnosisItem", "thresh read error: " + thresh);
        }
    }

    @Override
    public String toString() {
        return "name: " + name + ", key: " + key + ", thresh: " + thresh + ", buryPoint: " + buryPoint;
    }
}

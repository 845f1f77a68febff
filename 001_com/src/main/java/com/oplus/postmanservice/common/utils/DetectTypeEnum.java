/*
 * Names the four diagnosis types, and from maps a stored ordinal back to a constant, falling back
 * to IDLE_DIAGNOSIS.
 */
package com.oplus.postmanservice.common.utils;

/**
 * DetectTypeEnum.
 */
public enum DetectTypeEnum {
    /**
     * idle diagnosis.
     */
    IDLE_DIAGNOSIS,

    /**
     * field diagnosis.
     */
    FIELD_DIAGNOSIS,

    /**
     * remote diagnosis.
     */
    REMOTE_DIAGNOSIS,

    /**
     * self diagnosis.
     */
    SELF_DIAGNOSIS;

    /**
     * The constants are matched by declaration position, so reordering them changes how stored
     * ordinals are decoded; an out-of-range value such as -1 or 4 yields IDLE_DIAGNOSIS.
     */
    public static DetectTypeEnum from(int ordinal) {
        for (DetectTypeEnum type : DetectTypeEnum.values()) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }
        return IDLE_DIAGNOSIS;
    }
}

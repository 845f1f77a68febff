package com.oplus.postmanservice.constants;

/**
 * Detection type enumeration
 *
 */
public enum DetectTypeEnum {
    /**
     * Idle diagnosis
     */
    IDLE_DIAGNOSIS,
    /**
     * Field diagnosis
     */
    FIELD_DIAGNOSIS,
    /**
     * Remote diagnosis
     */
    REMOTE_DIAGNOSIS,
    /**
     * Self diagnosis
     */
    SELF_DIAGNOSIS;

    /**
     * From
     *
     * @param ordinal ordinal
     * @return DetectTypeEnum
     */
    public static DetectTypeEnum from(int ordinal) {
        // Any ordinal outside 0 to 3, negative included, falls back to IDLE_DIAGNOSIS instead of
        // throwing. Reordering the constants changes the mapping.
        for (DetectTypeEnum modeType : DetectTypeEnum.values()) {
            if (modeType.ordinal() == ordinal) {
                return modeType;
            }
        }
        return IDLE_DIAGNOSIS;
    }
}

/*
 * Lists wizard modes and looks them up by ordinal or exact name.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum WizardMode {
    CustomService,
    QtTest,
    Expert,
    Factory,
    Diagnostic,
    NPT,
    CLSS,
    RSETEST,
    RXTEST,
    Unknown;

    /**
     * Uses declaration order, so 0 is CustomService and 9 is Unknown; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static WizardMode getEnum(int value) {
        return WizardMode.values()[value];
    }

    /**
     * Trims but keeps case, so "Factory" matches while "factory" gives Unknown.
     */
    public static WizardMode getEnum(String value) {
        WizardMode enumType;
        try {
            enumType = WizardMode.valueOf(WizardMode.class, value.trim());
        } catch (IllegalArgumentException e) {
            enumType = Unknown;
        }
        return enumType;
    }
}

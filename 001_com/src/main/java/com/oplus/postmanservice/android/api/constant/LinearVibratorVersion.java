/*
 * Lists the linear vibrator versions; VERSION_1 is marked deprecated.
 */
package com.oplus.postmanservice.android.api.constant;

public enum LinearVibratorVersion {
    @Deprecated
    VERSION_1,

    VERSION_2,

    VERSION_3,

    VERSION_4;

}

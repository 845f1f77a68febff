/*
 * Names display panel feature codes by their integer ids and lets callers check whether a raw id
 * belongs to any constant.
 */
package com.oplus.postmanservice.android.api.constant;

public enum DisplayPanelFeatureID {
    OMMDP_DMR_FEATURE(239),
    OMMDP_DMR_INIT(240),
    OMMDP_DMR_STATE(241),
    OMMDP_DMR_CONFIG(242),
    OMMDP_DMR_BINSNULL(243),
    OMMDP_PANEL_BTBSN(229),
    OMMDP_DMR_BINSCOPY(237),
    OMMMAX(-1);

    private int mId;

    DisplayPanelFeatureID(int id) {
        mId = id;
    }

    /**
     * Scans every constant linearly, so contains(-1) returns true through OMMMAX.
     */
    public static boolean contains(int id) {
        DisplayPanelFeatureID[] values = DisplayPanelFeatureID.values();
        for (DisplayPanelFeatureID value : values) {
            if (value.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return mId;
    }
}

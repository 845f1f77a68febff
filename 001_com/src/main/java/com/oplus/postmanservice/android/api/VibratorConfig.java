/*
 * Holds a device's linear vibrator settings: whether it is supported, its version, and the
 * impedance and resonant-frequency range strings. It can check those ranges against an interval
 * pattern and serialize itself to JSON through Gson. The JSON keys come from the @SerializedName
 * annotations, not from the field names. The two vmax strings are never set by the constructor, so
 * they stay null unless Gson or reflection fills them.
 */
package com.oplus.postmanservice.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.android.api.constant.LinearVibratorVersion;

import java.util.regex.Pattern;

public class VibratorConfig {

    /**
     * Accepts one interval of two unsigned integers with any mix of round or square brackets.
     * "(100,200]" and "[12,34)" match, but "(1.5,2)", "(1, 2)" and "100,200" do not.
     */
    private static final String LINEAR_VIBRATOR_PATTERN = "[\\(\\[]\\d+,\\d+[\\)\\]]";

    @SerializedName("support")
    private final boolean mIsLinearVibratorSupport;

    @SerializedName("version")
    private final LinearVibratorVersion mLinearVibratorVersion;

    @SerializedName("impedance")
    private final String mImpedanceRange;

    @SerializedName("resonant.frequency")
    private final String mResonantFrequencyRange;

    @SerializedName("oldtest.vmax")
    private String mOldTestVmax;

    @SerializedName("motortest2.vmax")
    private String mModelTestVmax;

    /**
     * Drops both range arguments when support is false, so an unsupported config never carries
     * ranges.
     */
    public VibratorConfig(
        boolean isLinearVibratorSupport,
        LinearVibratorVersion linearVibratorVersion,
        String impedanceRange,
        String resonantFrequencyRange
    ) {
        mIsLinearVibratorSupport = isLinearVibratorSupport;
        mLinearVibratorVersion = linearVibratorVersion;
        if (isLinearVibratorSupport) {
            mImpedanceRange = impedanceRange;
            mResonantFrequencyRange = resonantFrequencyRange;
        } else {
            mImpedanceRange = null;
            mResonantFrequencyRange = null;
        }
    }

    /**
     * The fallback config is unsupported, uses VERSION_2 and has null ranges, so isValid returns
     * true for it.
     */
    public static VibratorConfig getDefaultInstance() {
        return new VibratorConfig(false, LinearVibratorVersion.VERSION_2, null, null);
    }

    public String getImpedanceRange() {
        return mImpedanceRange;
    }

    public LinearVibratorVersion getLinearVibratorVersion() {
        return mLinearVibratorVersion;
    }

    public String getModelTestVmax() {
        return mModelTestVmax;
    }

    public String getOldTestVmax() {
        return mOldTestVmax;
    }

    public String getResonantFrequencyRange() {
        return mResonantFrequencyRange;
    }

    public boolean isLinearVibratorSupport() {
        return mIsLinearVibratorSupport;
    }

    /**
     * Semantic validity check for {@link VibratorConfig}.
     */
    public boolean isValid() {
        boolean isImpedanceRangeValid;
        // A config is rejected only when support is true, both ranges are present, and at least
        // one of them fails the pattern. For example, impedance "[6,10]" with a null frequency
        // counts as valid.
        if (mIsLinearVibratorSupport) {
            if (mImpedanceRange != null && mResonantFrequencyRange != null) {
                isImpedanceRangeValid = Pattern.matches(LINEAR_VIBRATOR_PATTERN, mImpedanceRange)
                    && Pattern.matches(LINEAR_VIBRATOR_PATTERN, mResonantFrequencyRange);
            } else {
                isImpedanceRangeValid = true;
            }
        } else {
            isImpedanceRangeValid = true;
        }
        return isImpedanceRangeValid;
    }

    public String toGson() {
        // Gson leaves null fields out by default, so an unsupported config's JSON has no
        // "impedance" or "resonant.frequency" keys.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "VibratorConfig{"
            + "mIsLinearVibratorSupport=" + mIsLinearVibratorSupport
            + ", mLinearVibratorVersion=" + mLinearVibratorVersion
            + ", mImpedanceRange='" + mImpedanceRange + '\''
            + ", mResonantFrequencyRange='" + mResonantFrequencyRange + '\''
            + ", mOldTestVmax='" + mOldTestVmax + '\''
            + ", mModelTestVmax='" + mModelTestVmax + '\''
            + '}';
    }
}

/*
 * Stand-in for the vendor framework's linear-motor waveform effect: the values its builder sets.
 */
package com.oplus.os;

public class WaveformEffect {
    private int mEffectType;
    private boolean mStrengthSettingEnabled;
    private int mEffectStrength;
    private int mUsageHint;

    public static class Builder {
        private final WaveformEffect mEffect = new WaveformEffect();

        public Builder setEffectType(int type) {
            mEffect.mEffectType = type;
            return this;
        }

        public Builder setStrengthSettingEnabled(boolean enabled) {
            mEffect.mStrengthSettingEnabled = enabled;
            return this;
        }

        public Builder setEffectStrength(int strength) {
            mEffect.mEffectStrength = strength;
            return this;
        }

        public Builder setUsageHint(int usageHint) {
            mEffect.mUsageHint = usageHint;
            return this;
        }

        public WaveformEffect build() {
            return mEffect;
        }
    }
}

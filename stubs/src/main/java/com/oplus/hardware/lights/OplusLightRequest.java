/*
 * Stand-in for the vendor framework's com.oplus.hardware.lights.OplusLightRequest: one request
 * to a light of the phone (id, ARGB color, effect, brightness).
 */
package com.oplus.hardware.lights;

public class OplusLightRequest {
    public final int lightId;
    public final int color;
    public final int effectId;
    public final int brightness;

    private OplusLightRequest(Builder builder) {
        lightId = builder.lightId;
        color = builder.color;
        effectId = builder.effectId;
        brightness = builder.brightness;
    }

    public static class Builder {
        private int lightId;
        private int color;
        private int effectId;
        private int brightness;

        public Builder setLightId(int lightId) {
            this.lightId = lightId;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setEffectId(int effectId) {
            this.effectId = effectId;
            return this;
        }

        public Builder setBrightness(int brightness) {
            this.brightness = brightness;
            return this;
        }

        public OplusLightRequest build() {
            return new OplusLightRequest(this);
        }
    }
}

/*
 * Runs a detection item that cycles a light through red, green, blue and, when supported, white,
 * one step per second on the main looper until stopped. startCheck chooses the path once: the
 * ambient light through AmbientLightUtils when the lights manager is supported, otherwise
 * BreathingLightUtils. performCheck cancels the cycle and turns that same light off. onResult
 * records the result code in the diagnosis data.
 */
package com.oplus.postmanservice.auxiliary.detect;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oplus.postmanservice.auxiliary.AmbientLightUtils;
import com.oplus.postmanservice.auxiliary.BreathingLightUtils;
import com.oplus.postmanservice.auxiliary.R;
import com.oplus.postmanservice.auxiliary.view.BreathLampCustomView;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;

public class ItemBreathLamp extends RealtimeForegroundDetection {
    /**
     * Never reset, so a second startCheck resumes after the last color shown: a count of 5 with
     * three colors starts on blue.
     */
    public int cycleCount = 0;
    /**
     * Bound to the main looper, so every cycle step and its light call runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in startCheck; it decides whether the cycle uses three colors or four.
     */
    public boolean mIsWhiteColorSupported;
    /**
     * Chosen in startCheck and read by every cycle step and by performCheck, so starting and
     * stopping use the same light.
     */
    public boolean ambientSupported = false;
    // Cycles red, green, blue (and white if supported) once per second
    public final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With white supported, colors is 4 and counts 0 to 7 give red, green, blue, white,
            // red, green, blue, white; with 3 colors, count 3 wraps back to red.
            int colors = ItemBreathLamp.this.mIsWhiteColorSupported ? 4 : 3;
            switch (ItemBreathLamp.this.cycleCount % colors) {
                case 0:
                    if (ItemBreathLamp.this.ambientSupported) {
                        AmbientLightUtils.turnOnAmbientLight(Color.RED);
                    } else {
                        BreathingLightUtils.flashLight(Color.RED);
                    }
                    break;
                case 1:
                    if (ItemBreathLamp.this.ambientSupported) {
                        AmbientLightUtils.turnOnAmbientLight(Color.GREEN);
                    } else {
                        BreathingLightUtils.flashLight(Color.GREEN);
                    }
                    break;
                case 2:
                    if (ItemBreathLamp.this.ambientSupported) {
                        AmbientLightUtils.turnOnAmbientLight(Color.BLUE);
                    } else {
                        BreathingLightUtils.flashLight(Color.BLUE);
                    }
                    break;
                case 3:
                    if (ItemBreathLamp.this.ambientSupported) {
                        AmbientLightUtils.turnOnAmbientLight(Color.WHITE);
                    } else {
                        BreathingLightUtils.flashLight(Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
            ItemBreathLamp.this.cycleCount++;
            // Reposting itself keeps the cycle running; it only ends when performCheck removes the
            // pending post.
            ItemBreathLamp.this.handler.postDelayed(ItemBreathLamp.this.cycleTask, 1000L);
        }
    };

    @Override
    public void performCheck() {
        // Removing the pending step first keeps a queued color from turning the light back on
        // after it is switched off.
        this.handler.removeCallbacks(this.cycleTask);
        // If performCheck runs before any startCheck, ambientSupported is still false and the
        // breathing-light path is used.
        if (this.ambientSupported) {
            AmbientLightUtils.turnOffAmbientLight();
        } else {
            BreathingLightUtils.turnOffLight();
        }
    }

    @Override
    public void startCheck() {
        // Both support flags are read once per start, so the whole cycle uses the same light and
        // color count.
        this.ambientSupported = BreathingLightUtils.isOplusLightsSupported();
        this.mIsWhiteColorSupported = BreathingLightUtils.hasLightsControlSupport();
        Log.i("BreathLampItem", "startDetect: mIsWhiteColorSupported = " + this.mIsWhiteColorSupported + " mIsSupportAmbient = " + this.ambientSupported);
        this.handler.post(this.cycleTask);
    }

    @Override
    public String getKey() {
        return DetectionHelper.getBreathLampKey();
    }

    @Override
    public String getDescription() {
        return BreathLampCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        int titleResId;
        // Queries support directly instead of reading ambientSupported, so the title is correct
        // even before startCheck has run.
        if (BreathingLightUtils.isOplusLightsSupported()) {
            titleResId = R.string.atmosphere_light;
        } else {
            titleResId = R.string.item_breath_lamp_label;
        }
        return new StringWrapper.Builder(getContext(), titleResId).build();
    }

    @Override
    public void onResult(int resultCode, DiagnosisData result) {
        // The code is stored as its decimal text, e.g. 1 becomes "1".
        result.setDiagnosisResult(String.valueOf(resultCode));
        Log.i("BreathLampItem", "onDetectComplete: " + resultCode);
    }

    @Override
    public boolean isCheckable() {
        // Availability rests on misc-lights support, a separate check from the two used to pick
        // the light path.
        return BreathingLightUtils.hasMiscLightsSupport();
    }
}

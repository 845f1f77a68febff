/*
 * Calibrates the linear vibrator by writing calibration commands through EngineerHidlHelper,
 * reading back the resulting values, and checking them against ranges. execute picks the V2 or V3
 * procedure from device features and sends SUCCESS or FAILED from the boolean it returns. Both
 * procedures store their readings and their verdict in the public fields, so the last run's values
 * stay readable afterwards.
 */
package com.oplus.postmanservice.sensor.repair;

import android.content.Context;

import com.oplus.postmanservice.android.api.CompareUtils;
import com.oplus.postmanservice.android.api.DevicesFeatureOptions;
import com.oplus.postmanservice.android.api.EngineerHidlHelper;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

/**
 * Calibrates the linear vibrator, using the procedure that matches the
 * vibrator version reported by the device features.
 */
public class LinearVibratorCalibrationTask extends RepairTask {

    private static final String TAG = "LinearVibratorCalibrationTask";

    /**
     * Each reading keeps its previous value, 0 on a fresh task, when the device string fails to
     * parse, so the range checks then see that old number.
     */
    public int resonantFrequency;
    public int oscValue;
    public int lraFrequency;
    public int impedance;
    /**
     * Holds the verdict of the last procedure run; an interrupted sleep skips its assignment, and
     * the method then returns the prior value.
     */
    public boolean calibrationPassed;

    public LinearVibratorCalibrationTask(Context context, String id, HashMap<String, String> params, IRepairListener callback) {
        super(context, id, params, callback);
    }

    @Override
    public void execute() {
        Log.d(TAG, "startRepair");
        boolean isRepairSuccess = false;
        // V2 is checked first, so a device reporting both runs only the V2 procedure; a device
        // reporting neither is sent SUCCESS without any calibration.
        if (DevicesFeatureOptions.isLinearVibratorV2()) {
            // set and read vibrator calibration values
            isRepairSuccess = calibrateVersion2();

        } else if (DevicesFeatureOptions.isLinearVibratorV3()) {
            //lra_calibration
            isRepairSuccess = calibrateVersion3();
        } else {
            Log.d(TAG, "Not support other vibrator!");
            sendMessage("SUCCESS");
            Log.d(TAG, "CompleteRepair");
            return;
        }

        if (!isRepairSuccess) {
            sendMessage("FAILED");
            Log.d(TAG, "RepairFailed");
        } else {
            sendMessage("SUCCESS");
            Log.d(TAG, "CompleteRepair");
        }
    }

    public final boolean isResonantFrequencyInRange(int value) {
        // The accepted bounds come from the device-feature range string and are applied by
        // CompareUtils, so they vary with the device configuration.
        final String range = DevicesFeatureOptions.getLinearVibratorResonantFrequencyRange();
        return CompareUtils.isInRange(range, value);
    }

    public final boolean isImpedanceInRange(int value) {
        final String range = DevicesFeatureOptions.getLinearVibratorImpedanceRange();
        return CompareUtils.isInRange(range, value);
    }

    public final boolean isOscValueInRange(int value) {
        // Accepts 4985000 through 5015000 inclusive, that is 5000000 plus or minus 15000; for
        // example 4990000 passes and 5020000 fails.
        final int LINEAR_VIBRATOR_OSC_VALUE_MIN = 4985000;
        final int LINEAR_VIBRATOR_OSC_VALUE_MAX = 5015000;
        return (value >= LINEAR_VIBRATOR_OSC_VALUE_MIN) && (value <= LINEAR_VIBRATOR_OSC_VALUE_MAX);
    }

    public final boolean calibrateVersion2() {
        try {
            boolean bOpenSuccess = false;
            boolean bCloseSuccess = false;
            boolean bCalibSuccess = false;
            String temp;

            Log.d(TAG, "write VERSION_2 calibrate");

            // write vibrator osc_cali value 3
            bOpenSuccess = EngineerHidlHelper.setVibratorCalibrateData("osc_cali", 3);
            // The V2 sequence makes four one-second pauses, so it blocks the calling thread for
            // about four seconds.
            Thread.sleep(1000);
            // write vibrator osc_cali value 1
            bCloseSuccess = EngineerHidlHelper.setVibratorCalibrateData("osc_cali", 1);
            Thread.sleep(1000);

            // read vibrator osc_cali value
            temp = EngineerHidlHelper.getVibratorCalibrateResult("osc_cali");
            try {
                oscValue = Integer.parseInt(temp.trim());
                Log.d(TAG, "mOSC = " + oscValue);
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }
            // write vibrator start calibrate
            bCalibSuccess = EngineerHidlHelper.setVibratorCalibrateData("cali", 1);
            Thread.sleep(1000);
            // read vibrator f0 value
            temp = EngineerHidlHelper.getVibratorCalibrateResult("f0");
            try {
                resonantFrequency = Integer.parseInt(temp.trim());
                Log.d(TAG, "mF0 = " + resonantFrequency);
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }
            // read vibrator impedance
            Thread.sleep(1000);
            temp = EngineerHidlHelper.getImpedance();
            try {
                impedance = Integer.parseInt(temp.trim());
                Log.d(TAG, "mImpedance = " + impedance);
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }

            boolean f0Pass = false;
            boolean oscPass = false;
            boolean frequencyPass = false;
            boolean impedancePass = false;

            // Range checks run only if all three writes returned true; otherwise every pass flag
            // stays false and the calibration fails whatever the readings. frequencyPass copies
            // f0Pass, so V2 passes exactly when f0, oscillator and impedance are all in range.
            if (bOpenSuccess && bCloseSuccess && bCalibSuccess) {
                f0Pass = isResonantFrequencyInRange(resonantFrequency);
                oscPass = isOscValueInRange(oscValue);
                frequencyPass = f0Pass;
                impedancePass = isImpedanceInRange(impedance);
            }

            Log.d(TAG, "DetectResult: f0Pass = " + f0Pass + ", oscPass = " + oscPass);
            Log.d(TAG, "DetectResult: frequencyPass = " + frequencyPass + ", impedancePass = " + impedancePass);
            // Equivalent to f0Pass && oscPass && frequencyPass && impedancePass by De Morgan's
            // law.
            calibrationPassed = !(!f0Pass || !oscPass || !frequencyPass || !impedancePass);
        } catch (InterruptedException e) {
            Log.i(TAG, e.getMessage());
        }

        return calibrationPassed;
    }

    public final boolean calibrateVersion3() {
        try {
            boolean bOpenSuccess = false;
            boolean f0Pass = false;
            boolean oscPass = false;
            boolean frequencyPass = false;
            boolean impedancePass = false;
            String temp;

            Log.d(TAG, "write VERSION_3 calibrate");
            // write vibrator lra_calibration value
            bOpenSuccess = EngineerHidlHelper.setVibratorCalibrateData("lra_calibration", 1);
            Thread.sleep(1000);

            if (bOpenSuccess) {
                temp = EngineerHidlHelper.getVibratorCalibrateResult("lra_frequency");
                try {
                    lraFrequency = Integer.parseInt(temp.trim());
                    Log.d(TAG, "mLraFrequency = " + lraFrequency);
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }

                temp = EngineerHidlHelper.getImpedance();
                try {
                    impedance = Integer.parseInt(temp.trim());
                    Log.d(TAG, "mImpedance = " + impedance);
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
                // The LRA frequency is checked against the same resonant-frequency range as the V2
                // f0. oscPass and frequencyPass then copy f0Pass, so V3 passes when frequency and
                // impedance are both in range.
                f0Pass = isResonantFrequencyInRange(lraFrequency);
                impedancePass = isImpedanceInRange(impedance);
                frequencyPass = f0Pass;
                oscPass = frequencyPass;
            }

            Log.d(TAG, "DetectResult: f0Pass = " + f0Pass + ", oscPass = " + oscPass);
            Log.d(TAG, "DetectResult: frequencyPass = " + frequencyPass + ", impedancePass = " + impedancePass);
            calibrationPassed = !(!f0Pass || !oscPass || !frequencyPass || !impedancePass);
        } catch (InterruptedException e) {
            Log.i(TAG, e.getMessage());
        }
        return calibrationPassed;
    }
}

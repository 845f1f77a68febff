/*
 * Drives a two-channel pressure key over NDTJni I2C write-read transfers and turns the replies
 * into factory-test values. The firmware version, offset and calibration paths first call
 * openAndWake, which opens the device node once and repeats a wake write. Commands are mostly one
 * byte, and replies are little-endian words or scaled ints, many followed by a checksum from
 * computeCrc. Calibration reads and writes are bracketed by initDevice before and after, and each
 * polls a status reply until it reaches a given value. Noise figures come from collectSamples and
 * land in the shared noisePeaks and noiseStds arrays, so computeNoise must run before those are
 * read.
 */
package com.oplus.postmanservice.sensor.utils;

import android.os.SystemClock;

import com.ndt.www.jni.NDTJni;
import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Singleton wrapper around NDTJni I2C transfers for a two-channel pressure key. noisePeaks and
 * noiseStds keep the last computeNoise result, and they are 0 after a run that collected too few
 * samples.
 */
public class PressureKeyFwDataHelper {
    /**
     * Lazily created by getInstance; volatile so the double-checked lock sees a fully built
     * instance.
     */
    public static volatile PressureKeyFwDataHelper sInstance = null;
    /**
     * Set by openDevice once OpenDeviceNode returns a positive value; nothing here sets it back to
     * false, so later openDevice calls skip reopening.
     */
    public volatile boolean mIsOpen = false;
    /**
     * Index 0 and 1 are the two channels; computeNoise stores scaled integer peaks here and scaled
     * root-mean-square values in noiseStds.
     */
    public final float[] noisePeaks = new float[2];
    public final float[] noiseStds = new float[2];

    /**
     * The unsynchronized check avoids locking after the first call, and the second check inside
     * the lock keeps two racing first calls from creating two instances.
     */
    public static PressureKeyFwDataHelper getInstance() {
        if (sInstance == null) {
            synchronized (PressureKeyFwDataHelper.class) {
                if (sInstance == null) {
                    sInstance = new PressureKeyFwDataHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Every range check is exclusive, and all three must hold: offsets within (-350, 350), noise
     * peaks within (2, 37) and noise stds within (1, 10), on both channels. Offsets are read first
     * because readOffsets opens and wakes the device before computeNoise uses it. Offsets that
     * can't be read fail the test.
     */
    public boolean isPassHwTest() {
        float[] offsets = readOffsets();
        if (offsets == null)
            return false;
        float offset1 = offsets[0];
        float offset2 = offsets[1];
        Log.i("PressureKeyFwDataHelper", "isPassHwTest: offsetCH1 = " + offset1 + ", offsetCH2 = " + offset2);
        boolean offsetPass = !(offset2 <= -350.0F) && !(offset2 >= 350.0F) && !(offset1 <= -350.0F) && !(offset1 >= 350.0F);
        // computeNoise reports only through the noisePeaks and noiseStds fields, so they are read
        // after this call; a short sample run leaves them at 0, which fails both the peak and the
        // std checks.
        computeNoise();
        float peak1 = noisePeaks[0];
        float peak2 = noisePeaks[1];
        Log.i("PressureKeyFwDataHelper", "isPassHwTest: noisePeakCH1 = " + peak1 + ", noisePeakCH2 = " + peak2);
        boolean peakPass = !(peak2 <= 2.0F) && !(peak2 >= 37.0F) && !(peak1 <= 2.0F) && !(peak1 >= 37.0F) && offsetPass;
        float std1 = noiseStds[0];
        float std2 = noiseStds[1];
        Log.i("PressureKeyFwDataHelper", "isPassHwTest: noiseStdCH1 = " + std1 + ", noiseStdCH2 = " + std2);
        Log.i("PressureKeyFwDataHelper", "isPassHwTest: noisePeakCH1 = " + peak1 + ", noisePeakCH2 = " + peak2);
        return !(std2 <= 1.0F) && !(std2 >= 10.0F) && !(std1 <= 1.0F) && !(std1 >= 10.0F) && peakPass;
    }

    /**
     * Writes up to two coefficients and verifies them by reading back: elements past index 1 are
     * dropped, and a single-element input writes 0 as the second value. Each phase retries up to
     * 10 times, 20 ms apart, and the final comparison uses whatever the last read-back returned,
     * requiring each value to match within 0.001.
     */
    public boolean writeCaliCoefs(float[] coef) {
        Log.i("PressureKeyFwDataHelper", "writeCaliCoefs: coef = " + Arrays.toString(coef));
        if (coef == null || coef.length == 0)
            return false;
        float[] coefs = new float[2];
        int i;
        for (i = 0; i < coef.length && i < coefs.length; i++) {
            coefs[i] = coef[i];
        }
        // writeCoefs opens, wakes and initializes the device again on every attempt, so each retry
        // repeats the whole sequence.
        for (i = 0; i < 10; i++) {
            boolean isSuccess = writeCoefs(coefs);
            Log.i("PressureKeyFwDataHelper", "writeCaliCoefs: isSuccess = " + isSuccess);
            if (isSuccess)
                break;
            SystemClock.sleep(20L);
        }
        float[] readBack = new float[3];
        for (i = 0; i < 10; i++) {
            readBack = readCaliData();
            // The last element is the data status, 1 means the read-back data passed its check
            if (readBack != null && Math.abs(readBack[readBack.length - 1] - 1.0F) < 0.001)
                break;
            SystemClock.sleep(20L);
        }
        for (i = 0; i < 2; i++) {
            if (Math.abs(coefs[i] - readBack[i]) > 0.001)
                return false;
        }
        return true;
    }

    /**
     * Tries the read up to four times (counter 3 down to 0), sleeping 20 ms before each, and
     * returns an empty string if every try fails. Each reply byte becomes one character of its
     * value. Unlike readFwVersion it does not call openAndWake first.
     */
    public String readChipId() {
        byte[] chipIdData = null;
        int i = 3;
        while (true) {
            SystemClock.sleep(20L);
            chipIdData = readChipIdData();
            // j is taken before the check, so i drops only when the loop retries; with i at 0 a
            // null reply ends the loop.
            int j = i - 1;
            if (i > 0 && chipIdData == null) {
                i = j;
                continue;
            }
            break;
        }
        if (chipIdData == null)
            return "";
        StringBuilder stringBuilder = new StringBuilder();
        int k = chipIdData.length;
        for (i = 0; i < k; i++) {
            byte b = chipIdData[i];
            stringBuilder.append(Character.toString((char)(byte)Integer.parseInt(String.valueOf(b), 10)));
        }
        String chipId = stringBuilder.toString();
        Log.i("PressureKeyFwDataHelper", "readChipID: chipId = " + chipId);
        return chipId;
    }

    /**
     * Returns the four reply bytes as decimals joined by spaces, e.g. {1, 2, 0, 5} gives "1 2 0
     * 5". An empty string means the device could not be woken or four reads failed.
     */
    public String readFwVersion() {
        if (!openAndWake()) {
            Log.e("PressureKeyFwDataHelper", "readFwVersion: not ready");
            return "";
        }
        byte[] fwVersionData = null;
        int i = 3;
        while (true) {
            SystemClock.sleep(20L);
            fwVersionData = readFwVersionData();
            int j = i - 1;
            if (i > 0 && fwVersionData == null) {
                i = j;
                continue;
            }
            if (fwVersionData == null) {
                Log.e("PressureKeyFwDataHelper", "readFwVersion: ret result illegal");
                return "";
            }
            // Bytes are printed as signed values, so a reply byte 0xC8 appears as -56.
            String fwVersion = fwVersionData[0] + " " + fwVersionData[1] + " " + fwVersionData[2] + " " + fwVersionData[3];
            Log.i("PressureKeyFwDataHelper", "readFwVersion: fwVersion = " + fwVersion);
            return fwVersion;
        }
    }

    /**
     * Only wakeUp's result is returned; openDevice's outcome is kept in mIsOpen but not checked
     * here.
     */
    public final boolean openAndWake() {
        openDevice();
        return wakeUp();
    }

    /**
     * A negative transfer result gives null; any other result returns the 8-byte buffer as is.
     */
    public final byte[] readChipIdData() {
        byte[] readBuffer = new byte[8];
        byte[] command = new byte[1];
        command[0] = 13;
        int ret = NDTJni.IICWriteRead(command, command.length, readBuffer, readBuffer.length);
        Log.i("PressureKeyFwDataHelper", "readChipIdData: ret = " + ret + ", rBuf = " + Arrays.toString(readBuffer));
        return (ret < 0) ? null : readBuffer;
    }

    /**
     * Returns two values plus a status element from readCalibration, or a bare 2-element zero
     * array when the device can't be woken or initialized. initDevice runs again after the read,
     * as writeCoefs does after a write, and its result is ignored.
     */
    public final float[] readCaliData() {
        if (!openAndWake()) {
            return new float[2];
        }
        if (!initDevice())
            return new float[2];
        float[] calibration = readCalibration();
        initDevice();
        return calibration;
    }

    /**
     * Decodes the first four reply bytes as two little-endian signed 16-bit values, e.g. {0x10,
     * 0xFF} gives 0xFF10 = -240. Elements 2 and 3 stay 0. A result <= 0, including 0, returns
     * null.
     */
    public final short[] readOffsetValues() {
        short[] offsets = new short[4];
        byte[] command = new byte[1];
        command[0] = 23;
        byte[] readBuffer = new byte[4];
        if (NDTJni.IICWriteRead(command, command.length, readBuffer, readBuffer.length) > 0) {
            for (int b = 0; b < 2; b++) {
                int i = b * 2;
                short highByte = readBuffer[i + 1];
                i = (readBuffer[i] & 0xFF) | highByte << 8 & 0xFF00;
                offsets[b] = (short)i;
            }
        } else {
            return null;
        }
        return offsets;
    }

    /**
     * Decodes a 3-byte little-endian unsigned value, e.g. {0x10, 0x27, 0x00} gives 10000, which
     * computeNoise turns into a scale of 1.0. A negative transfer result gives -1, while a result
     * of 0 still decodes the buffer.
     */
    public final int readAdcCoef() {
        byte[] command = new byte[1];
        command[0] = 27;
        byte[] readBuffer = new byte[3];
        int coef;
        if (NDTJni.IICWriteRead(command, command.length, readBuffer, readBuffer.length) < 0) {
            coef = -1;
        } else {
            int highByte = readBuffer[2];
            // Each byte is masked after shifting because Java bytes are signed; without the masks
            // a byte such as 0x80 would fill the higher bits with ones.
            coef = (readBuffer[1] << 8 & 0xFF00) | (highByte << 16 & 0xFF0000) | readBuffer[0] & 0xFF;
        }
        Log.i("PressureKeyFwDataHelper", "readAdc2UvCoef: conversionCoef = " + coef);
        return coef;
    }

    /**
     * Decodes a 2-byte little-endian signed value, e.g. {0xDC, 0x05} gives 1500; a transfer result
     * of 0 or less gives -1, which readOffsets treats as a failed read.
     */
    public final short readDacCoef() {
        byte[] command = new byte[1];
        command[0] = 28;
        byte[] readBuffer = new byte[2];
        short coef;
        if (NDTJni.IICWriteRead(command, command.length, readBuffer, readBuffer.length) > 0) {
            int highByte = readBuffer[1];
            coef = (short)((readBuffer[0] & 0xFF) | highByte << 8 & 0xFF00);
        } else {
            coef = -1;
        }
        Log.i("PressureKeyFwDataHelper", "readDac2UvCoef: coef = " + coef);
        return coef;
    }

    public final byte[] readFwVersionData() {
        byte[] readBuffer = new byte[4];
        byte[] command = new byte[1];
        command[0] = 16;
        int ret = NDTJni.IICWriteRead(command, command.length, readBuffer, readBuffer.length);
        Log.i("PressureKeyFwDataHelper", "readFwVersionData: ret = " + ret + ", rBuf = " + Arrays.toString(readBuffer));
        return (ret < 0) ? null : readBuffer;
    }

    /**
     * Requests the data with a two-byte write, then polls the status with command -4 up to 10
     * times, 30 ms apart, stopping when it reads 10. result[0] and result[1] hold the two decoded
     * values and result[2] a status: 1 after a checksum-verified read, the device's return code
     * after status 1, and 0 when nothing was accepted.
     */
    public final float[] readCalibration() {
        float[] result = new float[3];
        byte[] command = new byte[256];
        byte[] readBuffer = new byte[256];
        command[0] = -5;
        command[1] = 49;
        if (NDTJni.IICWriteRead(command, 2, readBuffer, 0) < 0) {
            Log.d("PressureKeyFwDataHelper", "readAll: I2C transfer error");
            return result;
        }
        short dataReady = 1;
        for (int retry = 10; retry > 0; retry--) {
            command[0] = -4;
            if (NDTJni.IICWriteRead(command, 1, readBuffer, 1) < 0) {
                Log.d("PressureKeyFwDataHelper", "readAll: I2C transfer error");
                // A failed poll reopens and wakes the device, but the loop still takes
                // readBuffer[0] as the status.
                openDevice();
                wakeUp();
            }
            dataReady = (short)(readBuffer[0] & 0xFF);
            Log.i("PressureKeyFwDataHelper", "readAll: dataReady = " + dataReady);
            if (dataReady == 10)
                break;
            SystemClock.sleep(30L);
        }
        // The loop breaks only on 10, so a last status above 10 also takes this path and reads
        // that many bytes.
        if (dataReady >= 10) {
            Log.i("PressureKeyFwDataHelper", "readAll: dataReady= " + dataReady);
            command[0] = -3;
            // With status 10 the reply is 10 bytes: two little-endian ints in bytes 0 to 7, then
            // the checksum in bytes 8 and 9, covering dataLength = 8 bytes.
            if (NDTJni.IICWriteRead(command, 1, readBuffer, dataReady) > 0) {
                int high = readBuffer[dataReady - 1] << 8 & 0xFF00;
                int dataLength = dataReady - 2;
                if ((short)(high | readBuffer[dataLength] & 0xFF) == computeCrc(readBuffer, dataLength)) {
                    float[] values = parseFloats(readBuffer);
                    System.arraycopy(values, 0, result, 0, values.length);
                    result[2] = 1.0F;
                } else {
                    Log.i("PressureKeyFwDataHelper", "readAll: Check-check error");
                }
            } else {
                Log.i("PressureKeyFwDataHelper", "readAll: I2C transfer error");
            }
        } else if (dataReady == 1) {
            command[0] = -3;
            if (NDTJni.IICWriteRead(command, 1, readBuffer, 1) < 0) {
                Log.i("PressureKeyFwDataHelper", "readAll: I2C transfer error");
            } else {
                int returnCode = readBuffer[0] & 0xFF;
                result[2] = returnCode;
                Log.i("PressureKeyFwDataHelper", "readAll: read model, return code = " + returnCode);
            }
            Log.i("PressureKeyFwDataHelper", "readModel: dateReady = " + dataReady);
        }
        return result;
    }

    /**
     * Reads the ADC coefficient up to four times (counter 3 down to 0), 20 ms apart, then collects
     * 210 samples. scale = coef / 10000, so coef 10000 gives 1.0; if every read fails, coef stays
     * -1.
     */
    public final void computeNoise() {
        int retry = 3;
        float coef;
        while (true) {
            SystemClock.sleep(20L);
            coef = readAdcCoef();
            int next = retry - 1;
            if (retry <= 0 || coef != -1.0F) {
                break;
            }
            retry = next;
        }
        float scale = coef / 10000.0F;
        // Clearing first means a short run leaves both channels at 0 rather than the previous
        // run's values.
        Arrays.fill(noisePeaks, 0F);
        Arrays.fill(noiseStds, 0F);
        LinkedList samples = collectSamples(210);
        // Fewer than 210 samples means collectSamples stopped after 10 failed status reads in a
        // row; nothing below runs then.
        if (samples.size() == 210) {
            int[] squareSums = new int[2];
            short[] peaks = new short[2];
            for (int ch = 0; ch < 2; ch++) {
                peaks[ch] = Short.MIN_VALUE;
            }
            // Dropping five samples at each end leaves i = 5..204, and each step reads the sample
            // after it (up to index 205), which fills exactly 200 slots per channel.
            int[][] diffs = (int[][]) Array.newInstance(int.class, 2, 200);
            // Skip the first and last five samples, use differences of neighbouring samples
            for (int i = 5; i < samples.size() - 5; i++) {
                short[] current = (short[]) samples.get(i);
                short[] next = (short[]) samples.get(i + 1);
                for (int ch = 0; ch < 2; ch++) {
                    diffs[ch][i - 5] = Math.abs(next[ch] - current[ch]);
                }
            }
            for (int ch = 0; ch < 2; ch++) {
                int[] channelDiffs = diffs[ch];
                int length = channelDiffs.length;
                for (int k = 0; k < length; k++) {
                    peaks[ch] = (short) Math.max(peaks[ch], channelDiffs[k]);
                    squareSums[ch] = squareSums[ch] + channelDiffs[k] * channelDiffs[k];
                }
            }
            // Each peak is scaled, then truncated toward zero, e.g. a peak difference of 25 with
            // scale 1.3 gives 32 (from 32.5).
            for (int ch = 0; ch < 2; ch++) {
                peaks[ch] = (short) (int) (peaks[ch] * scale);
            }
            for (int ch = 0; ch < 2; ch++) {
                noisePeaks[ch] = peaks[ch];
            }
            float[] stds = new float[2];
            for (int ch = 0; ch < 2; ch++) {
                // This is the root mean square of the 200 differences divided by 199, with no mean
                // subtracted, e.g. all differences 3 give sqrt(1800 / 199) ≈ 3.01 before scaling.
                stds[ch] = (float) (Math.sqrt(squareSums[ch] / 199.0F) * scale);
            }
            for (int ch = 0; ch < 2; ch++) {
                noiseStds[ch] = stds[ch];
            }
        }
    }

    /**
     * Returns null when the device is not ready, the DAC coefficient stays -1 or the raw offsets
     * can't be read. Otherwise offset = raw * coef / 1000, e.g. raw 120 with coef 1500 gives 180.
     */
    public final float[] readOffsets() {
        float[] offsets = new float[2];
        if (!openAndWake()) {
            Log.e("PressureKeyFwDataHelper", "readOffsetIsPass: not ready");
            return null;
        }
        int i = 3;
        int j = 3;
        short dacCoef;
        // Each of the two loops tries up to four times (counter 3 down to 0), 20 ms before each
        // read; both results are checked together afterwards.
        while (true) {
            SystemClock.sleep(20L);
            dacCoef = readDacCoef();
            int k = j - 1;
            if (j <= 0 || dacCoef != -1) {
                break;
            }
            j = k;
        }
        short[] rawOffsets;
        while (true) {
            SystemClock.sleep(20L);
            rawOffsets = readOffsetValues();
            int k = i - 1;
            if (i <= 0 || rawOffsets != null) {
                break;
            }
            i = k;
        }
        if (rawOffsets != null && dacCoef != -1) {
            float scale = dacCoef / 1000.0F;
            for (int k = 0; k < 2; k++) {
                offsets[k] = rawOffsets[k] * scale;
                Log.i("PressureKeyFwDataHelper", "readOffsetIsPass: offsets[" + k + "] = " + offsets[k]);
            }
        } else {
            offsets = null;
        }
        return offsets;
    }

    /**
     * Opens the node only while mIsOpen is false, so once it has opened, repeated calls just log.
     */
    public final void openDevice() {
        if (!this.mIsOpen)
            this.mIsOpen = (NDTJni.OpenDeviceNode() > 0);
        Log.i("PressureKeyFwDataHelper", "open: mIsOpen = " + this.mIsOpen);
    }

    /**
     * Sends the two-byte wake write with no reply, back to back with no delay, up to 50 times,
     * until a transfer returns a non-negative result.
     */
    public final boolean wakeUp() {
        byte[] command = { 31, 10 };
        byte[] readBuffer = new byte[0];
        int ret = -1;
        int attemptsLeft = 50;
        while (true) {
            if (ret >= 0 || attemptsLeft <= 0) {
                Log.i("PressureKeyFwDataHelper", "wakeUp: ret = " + ret);
                if (ret >= 0) {
                    return true;
                }
                return false;
            }
            ret = NDTJni.IICWriteRead(command, command.length, readBuffer, readBuffer.length);
            attemptsLeft--;
        }
    }

    /**
     * Two writes with empty replies, {-5, 0} and then {-4, 0}; the second is skipped if the first
     * fails. The -5 and -4 commands are the ones readCalibration and writeAll use to start a
     * transfer and poll its status.
     */
    public final boolean initDevice() {
        byte[] command = new byte[8];
        byte[] readBuffer = new byte[8];
        command[0] = -5;
        command[1] = 0;
        if (NDTJni.IICWriteRead(command, 2, readBuffer, 0) < 0) {
            Log.i("PressureKeyFwDataHelper", "init: DebugMode write I2C transfer error");
            return false;
        }
        command[0] = -4;
        command[1] = 0;
        if (NDTJni.IICWriteRead(command, 2, readBuffer, 0) < 0) {
            Log.i("PressureKeyFwDataHelper", "init: DataReady write I2C transfer error");
            return false;
        }
        return true;
    }

    /**
     * Reads bytes 0 to 7 as two little-endian signed ints, each divided by 1000, e.g. {0xE8, 0x03,
     * 0x00, 0x00} gives 1.0 and {0x06, 0xFF, 0xFF, 0xFF} gives -0.25; data must hold at least 8
     * bytes.
     */
    public final float[] parseFloats(byte[] data) {
        float[] values = new float[2];
        for (int b = 0; b < 2; b++) {
            int i = b * 4;
            int low = data[i] & 0xFF | (data[i + 1] & 0xFF) << 8 | (data[i + 2] & 0xFF) << 16;
            // Little-endian int scaled by 1000
            values[b] = ((data[i + 3] & 0xFF) << 24 | low) / 1000.0F;
        }
        return values;
    }

    /**
     * The frame holds byte 0 as the command, then four bytes per value, then a two-byte checksum,
     * so two values make an 11-byte frame. Each value is multiplied by 1000 and truncated toward
     * zero, e.g. 1.5 gives 1500, sent as DC 05 00 00. Success needs the status poll to reach 1 and
     * the return-code byte to be read.
     */
    public final boolean writeAll(float[] floats) {
        byte[] frame = new byte[floats.length * 4 + 3];
        byte[] readBuffer = new byte[8];
        frame[0] = -5;
        frame[1] = 48;
        // The first two bytes go out on their own before the same array is filled with the data
        // frame.
        if (NDTJni.IICWriteRead(frame, 2, readBuffer, 0) < 0) {
            Log.d("PressureKeyFwDataHelper", "writeAll: I2C transfer error");
            return false;
        }
        frame[0] = -3;
        for (int index = 0; index < floats.length; index++) {
            int scaled = (int)(floats[index] * 1000.0F);
            frame[index * 4 + 1] = (byte)scaled;
            frame[index * 4 + 2] = (byte)(scaled >> 8);
            frame[index * 4 + 3] = (byte)(scaled >> 16);
            frame[index * 4 + 4] = (byte)(scaled >> 24);
        }
        // The checksum covers only the value bytes, not the command byte, which is why they are
        // copied out first.
        byte[] payload = new byte[floats.length * 4];
        System.arraycopy(frame, 1, payload, 0, payload.length);
        short crc = computeCrc(payload, payload.length);
        frame[floats.length * 4 + 1] = (byte)crc;
        frame[floats.length * 4 + 2] = (byte)(crc >> 8);
        if (NDTJni.IICWriteRead(frame, frame.length, readBuffer, 0) < 0) {
            Log.e("PressureKeyFwDataHelper", "writeAll: I2C transfer error");
            return false;
        }
        // This reuses the start of frame, overwriting bytes 0 and 1 after the data frame has been
        // sent.
        frame[0] = -4;
        frame[1] = 10;
        if (NDTJni.IICWriteRead(frame, 2, readBuffer, 0) < 0) {
            Log.e("PressureKeyFwDataHelper", "writeAll: I2C transfer error");
            return false;
        }
        byte dataReady = 10;
        // Polls up to five times, 20 ms apart, while the status still reads 10; any other value
        // ends the loop, but only 1 counts as success, so a status still at 10 after five polls
        // fails.
        for (int retry = 5; retry > 0; retry--) {
            frame[0] = -4;
            // A transfer error here reopens and wakes the device, then gives up at once.
            if (NDTJni.IICWriteRead(frame, 1, readBuffer, 1) < 0) {
                Log.e("PressureKeyFwDataHelper", "writeAll: I2C transfer error");
                openDevice();
                wakeUp();
                return false;
            }
            dataReady = readBuffer[0];
            Log.i("PressureKeyFwDataHelper", "writeAll: dataReady = " + dataReady);
            if (dataReady != 10)
                break;
            SystemClock.sleep(20L);
        }
        if (dataReady == 1) {
            frame[0] = -3;
            if (NDTJni.IICWriteRead(frame, 1, readBuffer, 1) < 0) {
                Log.e("PressureKeyFwDataHelper", "writeAll: I2C transfer error");
                return false;
            }
            Log.i("PressureKeyFwDataHelper", "writeAll: write coef success, return code:" + readBuffer[0]);
            return true;
        }
        Log.e("PressureKeyFwDataHelper", "writeAll: dataReady:" + dataReady + " I2C transfer error");
        return false;
    }

    /**
     * Returns the status byte as 0 to 255, or -1 on a failed transfer; collectSamples passes the
     * status to readData as the byte count.
     */
    public final int readDataReady() {
        byte[] command = new byte[1];
        byte[] readBuffer = new byte[1];
        command[0] = -9;
        if (NDTJni.IICWriteRead(command, 1, readBuffer, 1) < 0) {
            return -1;
        }
        return readBuffer[0] & 0xFF;
    }

    /**
     * The transfer result is ignored.
     */
    public final void sendCommand() {
        NDTJni.IICWriteRead(new byte[] { -9, 0 }, 2, new byte[0], 0);
    }

    /**
     * Returns once count samples are collected, or with fewer after 10 status reads in a row
     * failed (-1). Each sample keeps the first two words of a read, and a status below 2 is polled
     * again after 5 ms.
     */
    public final LinkedList collectSamples(int count) {
        // Mode 0 and the {-9, 0} write also come after the loop, so the device is set back to mode
        // 0 even when sampling stops early.
        setMode((byte) 0);
        sendCommand();
        setMode((byte) 20);
        LinkedList list = new LinkedList<>();
        int collected = 0;
        int failures = 0;
        while (collected < count && failures < 10) {
            int ready = readDataReady();
            // Only failures in a row count: any successful status read resets the counter.
            failures = (ready < 0) ? failures + 1 : 0;
            if (ready >= 2) {
                long startTime = System.currentTimeMillis();
                // The status value is used as the number of bytes to read, checksum included.
                short[] data = readData(ready);
                if (data != null) {
                    short[] sample = new short[2];
                    System.arraycopy(data, 0, sample, 0, 2);
                    list.addLast(sample);
                    collected++;
                }
                // The {-9, 0} write follows every read, even one that failed its checksum, before
                // the next status poll.
                sendCommand();
                // Keep roughly an 8 ms sampling period
                SystemClock.sleep(Math.max(8L - (System.currentTimeMillis() - startTime), 1L));
                continue;
            }
            SystemClock.sleep(5L);
        }
        setMode((byte) 0);
        sendCommand();
        return list;
    }

    /**
     * Returns (length - 2) / 2 signed little-endian words, or null on a transfer error or checksum
     * mismatch.
     */
    public final short[] readData(int length) {
        byte[] command = new byte[1];
        byte[] readBuffer = new byte[length];
        command[0] = -8;
        if (NDTJni.IICWriteRead(command, 1, readBuffer, length) < 0) {
            Log.e("PressureKeyFwDataHelper", "getData: I2C transfer error");
            return null;
        }
        int high = readBuffer[length - 1] << 8 & 0xFF00;
        int dataLength = length - 2;
        // The last two bytes are the checksum of the preceding bytes, e.g. length 6 gives two
        // words plus the checksum.
        if ((short)(high | readBuffer[dataLength] & 0xFF) == computeCrc(readBuffer, dataLength)) {
            int count = dataLength / 2;
            short[] data = new short[count];
            for (int b = 0; b < count; b++) {
                int j = b * 2;
                int highByte = readBuffer[j + 1] << 8 & 0xFF00;
                data[b] = (short)(readBuffer[j] & 0xFF | highByte);
            }
            Log.i("PressureKeyFwDataHelper", "getData: data = " + Arrays.toString(data));
            return data;
        }
        Log.e("PressureKeyFwDataHelper", "getData: crcCheck error");
        return null;
    }

    /**
     * Only length / 2 whole words are summed, so an odd length ignores its last byte. The result
     * plus the sum is 0 mod 65536, e.g. words 0x0001 and 0x0002 give -3 (0xFFFD).
     */
    public final short computeCrc(byte[] data, int length) {
        // Negated sum of the little-endian 16-bit words
        short sum = 0;
        for (int b = 0; b < length / 2; b++) {
            int index = b * 2;
            int high = data[index + 1] << 8 & 0xFF00;
            sum += (short)(data[index] & 0xFF | high);
        }
        return (short)-sum;
    }

    /**
     * The second initDevice runs whatever writeAll returned, and its own result is ignored.
     */
    public final boolean writeCoefs(float[] coef) {
        if (!openAndWake())
            return false;
        if (initDevice()) {
            boolean result = writeAll(coef);
            initDevice();
            return result;
        }
        return false;
    }

    /**
     * Writes {-10, mode} and expects no reply; the transfer result is ignored.
     */
    public final void setMode(byte mode) {
        byte[] command = new byte[2];
        byte[] readBuffer = new byte[0];
        command[0] = -10;
        command[1] = mode;
        NDTJni.IICWriteRead(command, 2, readBuffer, 0);
    }
}

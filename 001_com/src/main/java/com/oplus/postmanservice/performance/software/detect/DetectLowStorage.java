/*
 * Reads total and available space on the data partition through StatFs and converts them to KiB.
 * The item is marked ABNORMAL when the free share is under 10 percent. The result always goes into
 * a single-entry error list, holding the pass code when storage is sufficient.
 */
package com.oplus.postmanservice.performance.software.detect;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetectLowStorage {
    public static final String TAG = DetectLowStorage.class.getSimpleName();

    public static class SingleInstance {
        public static DetectLowStorage instance = new DetectLowStorage();

        public static DetectLowStorage getInstance() {
            return instance;
        }
    }

    public static DetectLowStorage getInstance() {
        return DetectLowStorage.SingleInstance.getInstance();
    }

    public void diagnoseLowStorage(String itemNo, DiagnosisData itemData) {
        String defaultResult = DiagnosisResult.NORMAL.getCode();
        final String defaultErrorNo = ErrorData.ERROR_NO_DETECT_PASS_CODE;
        String errorNo = defaultErrorNo;
        // Index 0 holds the total and index 1 the available space, both in KiB.
        long[] storage = getStorageSizesKb();
        long availableStorage = storage[1];
        long totalStorage = storage[0];
        final long fullFactor = 100;
        // Worked example: 5,000,000 KiB free of 64,000,000 gives 500,000,000 / 64,000,000 = 7, so
        // the result is abnormal with error t02010501. Exactly 10% stays normal.
        int freePercent = (int) (availableStorage * fullFactor / totalStorage);

        final int lowStorageCode = 10;
        if (freePercent < lowStorageCode) {
            Log.d(TAG, "low storage availableStorage = " + availableStorage + ";totalStorage = " + totalStorage);
            defaultResult = DiagnosisResult.ABNORMAL.getCode();
            errorNo = "t02010501";
        }
        itemData.setItemNo(itemNo);
        itemData.setDiagnosisResult(defaultResult);
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorList = new ArrayList<>();
        errorData.setErrorNo(errorNo);
        errorList.add(errorData);
        itemData.setErrors(errorList);
    }

    /**
     * Each block getter's result is widened to long before multiplying, so block count × block
     * size cannot overflow int. The division by 1024 turns bytes into KiB, truncating any
     * remainder.
     */
    public static long[] getStorageSizesKb() {
        long[] sizes = new long[2];
        File data = Environment.getDataDirectory();
        StatFs statf = new StatFs(data.getPath());
        long blockSize = statf.getBlockSize();
        long availableBlocks = statf.getAvailableBlocks();
        long totalBlocks = statf.getBlockCount();
        sizes[0] = totalBlocks * blockSize / 1024;
        sizes[1] = availableBlocks * blockSize / 1024;
        return sizes;
    }
}

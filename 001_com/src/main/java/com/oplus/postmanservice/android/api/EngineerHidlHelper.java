/*
 * Static wrappers around the engineering firmware service named engineer_fw, used to read
 * impedance, vibrator calibration values and vendor files, and to write calibration data. Every
 * call first runs checkFwService, which looks up the service proxy and caches it in a static
 * field. Each wrapper catches any exception and reports failure as null or false.
 */
package com.oplus.postmanservice.android.api;

import android.annotation.SuppressLint;

import com.android.server.engineering.IOplusEngineerFwService;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.ServiceManager;

@SuppressLint("PrivateApi")
public class EngineerHidlHelper {
    private static final String TAG = "EngineerHidlHelper";
    public static final String FW_SERVICE_NAME = "engineer_fw";
    private static IOplusEngineerFwService mFwService;

    public static void checkFwService() {
        Log.i(TAG, "check fw service");
        // The lookup is repeated on every call until it yields a proxy; once cached, the proxy is
        // kept for the rest of the process.
        if (mFwService == null) {
            mFwService = IOplusEngineerFwService.Stub.asInterface(ServiceManager.getService(FW_SERVICE_NAME));
            Log.i(TAG, "mFwService = " + mFwService);
        }
    }

    /**
     * @return 获取阻抗，如果获取失败，返回值为null
     */
    public static String getImpedance() {
        checkFwService();
        String result = null;
        // If no proxy is cached, this call throws NullPointerException, which the catch turns into
        // the null result.
        try {
            result = mFwService.getImpedance();
        } catch (Exception e) {
            Log.e(TAG, "getImpedance exception caught " + e.getMessage());
        }
        return result;
    }

    /**
     * 获取校准结果
     *
     * @param key 校准数据索引
     * @return 返回校准数据，失败则返回null
     */
    public static String getVibratorCalibrateResult(String key) {
        checkFwService();
        String result = null;
        try {
            result = mFwService.getVibratorCalibrateResult(key);
        } catch (Exception e) {
            Log.e(TAG, "getVibratorCalibrateResult exception caught " + e.getMessage());
        }
        return result;
    }


    /**
     * 读取文件内容
     *
     * @param fileName : 文件路径
     * @return 返回该路径下文件的byte内容，失败则返回null
     */
    public static byte[] readVendorFile(String fileName) {
        checkFwService();
        byte[] configByte = null;
        try {
            configByte = mFwService.readVendorFile(fileName);
        } catch (Exception e) {
            Log.e(TAG, "readVendorFile exception caught " + e.getMessage());
        }
        return configByte;
    }

    /**
     * @param index : 校准数据索引
     * @param value ：index对应的取值
     * @return : 写入成功返回true，否则返回false
     */
    public static boolean setVibratorCalibrateData(String index, int value) {
        checkFwService();
        boolean result = false;
        try {
            int ret = mFwService.setVibratorCalibrateData(index, value);
            Log.i(TAG, "setVibratorCalibrateData:result=" + ret);
            // The service signals success with 0; any other code, or an exception, yields false.
            result = ret == 0;
        } catch (Exception e) {
            Log.e(TAG, "setVibratorCalibrateData exception caught " + e.getMessage());
        }
        return result;
    }
}

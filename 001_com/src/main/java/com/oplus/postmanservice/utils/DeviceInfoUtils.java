/*
 * Static helpers that gather device facts for reports: build and ROM strings from system
 * properties, storage and RAM sizes rounded to nominal capacities, identifiers such as the IMEI
 * and serial, the device type, and localized size strings. Most getters read a system property
 * with an empty default, so a missing property yields "" rather than null. For RAM,
 * getRAMTotalSize feeds the kilobyte count parsed by getTotalMemoryInLong into
 * formatMemoryDisplay. The class has no mutable state, so calls do not depend on each other.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.garberex.appcompat.unitconversionutil.COUIUnitConversionUtils;
import com.oplus.postmanservice.PostmanApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";
    private static final String DEVICE_TYPE_TV = "TV";
    private static final String DEVICE_TYPE_WATCH = "WATCH";
    private static final String DEVICE_TYPE_PHONE = "PHONE";
    public static final String DEVICE_TYPE_TABLET = "TABLET";
    private static final String TABLET = "tablet";
    private static final int ONE_BYTE = 8;
    private static final int ONE_KB = 1024;
    /**
     * 1024 * 1024, which formatMemoryDisplay uses as the number of kilobytes in a gigabyte.
     */
    private static final long ONE_MB = ONE_KB * ONE_KB;
    private static final long ONE_GB = ONE_KB * ONE_MB;
    private static final int GIGA_BYTE_3 = 3;
    private static final int GIGA_BYTE_1 = 1;

    public static String getTimeStamp() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // Drops the last three digits of the millisecond clock to give whole seconds as text, so
        // 1234567890123 becomes "1234567890".
        return timeStamp.substring(0, timeStamp.length() - 3);
    }

    public static String getSystemModel() {
        String systemModel = Build.MODEL;
        if (null == systemModel) {
            systemModel = "";
        }
        return systemModel;
    }

    public static String getRomVersion() {
        return SystemPropertiesEx.get("ro.build.version.oplusrom", "");
    }

    public static String getOtaVersion() {
        return SystemPropertiesEx.get("ro.build.version.ota", "");
    }

    public static String getValbeRenVersion() {
        return SystemPropertiesEx.get("ro.build.display.id", "");
    }

    public static String getAndroidVersion() {
        String androidVersion = Build.VERSION.RELEASE;
        if (null == androidVersion) {
            androidVersion = "";
        }
        return androidVersion;
    }

    public static String getSdcardTotalSize(Context context) {
        // If StatFs or the arithmetic throws before the final value is set, the default "0GB" is
        // returned, which, unlike the normal result, carries a unit.
        String result = "0GB";
        File path = Environment.getExternalStorageDirectory();
        try {
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            result = Formatter.formatFileSize(context, (blockSize * totalBlocks));
            // The capacity is taken from the byte count in decimal gigabytes, as the formatted size
            // shows it: "118 GB" gives 118, which is reported as 128.
            result = result.replaceAll(" ", "");
            result = result.substring(0, result.length() - 2);
            // The byte count is divided by 10^9. A volume of 60,000,000,000 bytes gives 60.0,
            // which the ladder below turns into "64", while 700,000,000,000 bytes gives "700".
            float sdcard = (blockSize * totalBlocks) / (1000f * 1000f * 1000f);
            result = String.valueOf(Math.round(sdcard));
            // Rounds up to the next nominal capacity, and the result carries no unit. Sizes above
            // 512 keep the whole number of gigabytes.
            if (sdcard <= 32f) {
                result = String.valueOf(32);
            } else if (sdcard <= 64f) {
                result = String.valueOf(64);
            } else if (sdcard <= 128f) {
                result = String.valueOf(128);
            } else if (sdcard <= 256f) {
                result = String.valueOf(256);
            } else if (sdcard <= 512f) {
                result = String.valueOf(512);
            }
        } catch (Exception e) {
            // keep the last computed value
        }
        return result;
    }

    public static String getRAMTotalSize() {
        return getTotalMemory(PostmanApplication.getAppContext());
    }

    private static String getTotalMemory(Context context) {
        return formatMemoryDisplay(context, getTotalMemoryInLong());
    }

    public static String formatMemoryDisplay(Context context, long totalMemory) {
        // The input is in kilobytes, as getTotalMemoryInLong returns it, so dividing by 1024 *
        // 1024 gives whole gigabytes, and any remainder rounds the count up.
        int gigabytes = (int) (totalMemory / (ONE_MB));
        int remainder = (int) (totalMemory % (ONE_MB));
        if (remainder > 0) {
            gigabytes += 1;
        }
        // A rounded-up odd count other than 1 or 3 moves on to the next even size. Example:
        // 4,500,000 kB gives 4 with a remainder, then 5, then 6. 2,500,000 kB gives 3 and stays 3.
        // Exactly 4,194,304 kB has no remainder and stays 4, and 0 gives "0".
        if (remainder > 0 && gigabytes != GIGA_BYTE_1 && gigabytes != GIGA_BYTE_3 && 0 != gigabytes % 2) {
            gigabytes += 1;
        }
        return gigabytes + "";
    }

    /**
     * Reads the total memory value from the first line of /proc/meminfo.
     */
    public static Long getTotalMemoryInLong() {
        String str = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/meminfo"), Charset.defaultCharset()),
                    ONE_KB * ONE_BYTE);
            // Only the first line is read, which in /proc/meminfo is the MemTotal line in
            // kilobytes.
            str = bufferedReader.readLine();
            if (!TextUtils.isEmpty(str)) {
                // Cuts the 10-character "MemTotal: " label, trims, drops the trailing "kB", and
                // trims again, so "MemTotal:   7700000 kB" becomes "7700000".
                str = str.substring(10);
                str = str.trim();
                str = str.substring(0, str.length() - 2);
                str = str.trim();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException" + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException" + e.getMessage());
                }
            }
        }
        long totalMemory = 0;
        // readLine gives null on an empty file, which leaves the result at 0. An empty or
        // unparsable string makes parseLong throw, which is caught and also gives 0.
        if ((str != null)) {
            try {
                totalMemory = Long.parseLong(str);
            } catch (Exception e) {
                Log.e(TAG, "getTotalMemoryInLong parseLong error Exception");
            }
        }
        return totalMemory;
    }

    public static String getIMEI(Context context) {
        // Reads the IMEI of slot 0, and a null context gives an empty string.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei(0);
        }
        return "";
    }

    public static String getBoard() {
        return SystemPropertiesEx.get("ro.product.board", "");
    }

    public static String getLocal() {
        return SystemPropertiesEx.get("ro.product.locale", "");
    }

    public static String getSn() {
        // The vendor property is tried first and the plain one only when it is empty, so if both
        // are missing the result is "".
        String serialNo = android.os.SystemProperties.get("vendor.gsm.phoneserial", "");
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = android.os.SystemProperties.get("gsm.phoneserial", "");
        }
        return serialNo;
    }

    public static String getModel() {
        return SystemPropertiesEx.get("ro.product.model", "");
    }

    public static String getName() {
        return SystemPropertiesEx.get("ro.oplus.market.name", "");
    }

    public static String getHardware() {
        return SystemPropertiesEx.get("ro.boot.hardware", "");
    }

    public static String getProductName() {
        return SystemPropertiesEx.get("ro.product.name", "");
    }

    public static String getProjectName() {
        String projectName = SystemPropertiesEx.get("ro.product.prjversion", "");
        // Falls back to a second property only when the first one is empty.
        if (TextUtils.isEmpty(projectName)) {
            projectName = SystemPropertiesEx.get("ro.separate.soft", "");
        }
        return projectName;
    }

    public static String getPlatform() {
        return SystemPropertiesEx.get("ro.board.platform", "");
    }

    /**
     * Gets the product brand from the system properties.
     */
    public static String getBrand() {
        return SystemPropertiesEx.get("ro.product.brand", "");
    }

    /**
     * Checks run in order and each later match overrides the earlier ones, so tablet beats TV and
     * TV beats watch. The first two checks use the declared system features. The
     * default is PHONE.
     */
    public static String getDeviceType() {
        String deviceType = DEVICE_TYPE_PHONE;
        PackageManager packageManager = PostmanApplication.getAppContext().getPackageManager();
        boolean watch = packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH);
        if (watch) {
            deviceType = DEVICE_TYPE_WATCH;
        }
        boolean tv = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        if (tv) {
            deviceType = DEVICE_TYPE_TV;
        }
        // contains matches a substring, so any characteristics value that includes "tablet" counts
        // as a tablet.
        boolean tabletOrOther = SystemPropertiesEx.get
                ("ro.build.characteristics", "")
                .contains(TABLET);
        if (tabletOrOther) {
            deviceType = DEVICE_TYPE_TABLET;
        }
        Log.i(TAG, "getDeviceType: " + deviceType);
        return deviceType;
    }

    public static String getSerialNoSimple() {
        String serialNo = Build.getSerial();
        // A null or empty serial is replaced by a fixed string, so this method never returns an
        // empty value.
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = "a8a9f459";
        }
        return serialNo;
    }

    public static String formatFileSize(Context context, long number) {
        String result = "";
        // Negative sizes are clamped to 0. A null context returns "" without any formatting.
        if (number < 0) {
            number = 0;
        }
        if (context != null) {
            COUIUnitConversionUtils formatShorter = new COUIUnitConversionUtils(context);
            try {
                result = formatShorter.f(number);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "formatFileSize number=" + number, e);
                result = formatShorter.f(0L);
            }
        }
        return result;
    }

    public static String formatFileSizeOfThousand(Context context, long number) {
        String result = "";
        if (number < 0) {
            number = 0;
        }
        if (context != null) {
            COUIUnitConversionUtils formatShorter = new COUIUnitConversionUtils(context);
            try {
                result = formatShorter.e(number);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "formatFileSizeOfThousand number=" + number, e);
                result = formatShorter.e(0L);
            }
        }
        return result;
    }

    private DeviceInfoUtils() {
    }
}

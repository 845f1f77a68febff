package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garberex.appcompat.unitconversionutil.COUIUnitConversionUtils;
import com.oplus.wrapper.os.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * Device info utils for postman.
 */
public class DeviceInfoUtils {
    /**
     * Most getters pass "" as the property default, so an unset property comes back as an empty
     * string rather than null. getPlatform is the exception and yields "unknow".
     */
    private static final String TAG = "DeviceInfoUtils";

    // 8 bits constitute 1 byte
    private static final int ONE_BYTE = 8;

    /**
     * 1 KB = 1024 byte.
     */
    private static final int ONE_KB = 1024;

    // Device type phone.
    public static final String DEVICE_TYPE_PHONE = "PHONE";

    // Device type tablet.
    public static final String DEVICE_TYPE_TABLET = "TABLET";

    // Device type TV.
    private static final String DEVICE_TYPE_TV = "TV";

    // Device type watch.
    private static final String DEVICE_TYPE_WATCH = "WATCH";

    // Tablet keyword in prop.
    private static final String TABLET = "tablet";

    /**
     * Top storage bucket. getSdcardTotalSize reports any size from 513 up to this value as "1000".
     */
    private static final int ROM_ONE_TERABYTE_GB = 1000;

    /**
     * Flag handed to Formatter's roundBytes so the size is rounded in decimal (1000-based) units.
     */
    private static final int FLAG_SI_UNITS = 4;

    private static final String TABLET_CARRIER = "ro.carrier";

    private static final String TABLET_SN_PROP = "vendor.gsm.phoneserial";

    // Carrier value of tablets without modem
    private static final String TABLET_WIFI_ONLY = "wifi-only";

    /**
     * Returned by getSerialNoSimple only when the platform serial is empty.
     */
    private static final String DEFAULT_SERIALNO = "a8a9f459";

    private static final int GIGA_BYTE_1 = 1;

    private static final int GIGA_BYTE_3 = 3;

    private static final String PROP_CHIP_ID = "ro.boot.chipid";

    private static final String PREFIX_MTK = "mt";

    private DeviceInfoUtils() {
    }

    /**
     * Formats byte size.
     *
     * @param number the size before format to label
     * @return the size after format to label
     */
    public static String formatFileSize(Context context, long number) {
        // Negative sizes are clamped to zero before formatting.
        if (number < 0) {
            number = 0;
        }
        if (context != null) {
            COUIUnitConversionUtils utils = new COUIUnitConversionUtils(context);
            try {
                return utils.f(number);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "formatFileSize number=" + number, e);
                return utils.f(0);
            }
        }
        // Without a context no formatter can be built, so the result is an empty string.
        return "";
    }

    /**
     * Formats byte size.
     *
     * @param number the size before format to label
     * @return the size after format to label
     */
    public static String formatFileSizeOfThousand(Context context, long number) {
        if (number < 0) {
            number = 0;
        }
        if (context != null) {
            COUIUnitConversionUtils utils = new COUIUnitConversionUtils(context);
            try {
                return utils.e(number);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "formatFileSizeOfThousand number=" + number, e);
                return utils.e(0);
            }
        }
        return "";
    }

    public static String formatMemoryDisplay(Context context, long memory) {
        // Input is in kB, as read from /proc/meminfo, so dividing by 1024*1024 gives whole GB,
        // truncated.
        long orginalValueInGB = memory / (ONE_KB * ONE_KB);
        //Do: if kernel memory can not be 2 to the power of n, add 1 Giga :
        long left = memory % (ONE_KB * ONE_KB);

        int value = (int) orginalValueInGB;
        // Any remainder rounds up. For example, 4,500,000 kB is 4 GB plus a remainder, so value
        // becomes 5.
        if (left > 0) {
            value += 1;
        }
        // except 1 G(because min kernel memory is greater 1G)
        // exception 3 G(maybe is 2.9 G convert to 3 G)
        if (left > 0 && value != GIGA_BYTE_1 && value != GIGA_BYTE_3) {
            if (value % 2 != 0) {
                value += 1;
            }
        }
        // Bare number of GB with no unit suffix.
        return value + "";
    }

    /**
     * Gets the Android system version number.
     *
     * @return The Android system version number
     */
    public static String getAndroidVersion() {
        String api = Build.VERSION.RELEASE;
        return api == null ? "" : api;
    }

    /**
     * Gets the mainboard model.
     *
     * @return The mainboard model
     */
    public static String getBoard() {
        return SystemProperties.get("ro.product.board", "");
    }

    /**
     * Gets the brand of phone.
     *
     * @return The brand of phone
     */
    public static String getBrand() {
        return SystemProperties.get("ro.product.brand", "");
    }

    public static String getChipID() {
        return SystemProperties.get(PROP_CHIP_ID, "");
    }


    public static String getCompatibleChipId() {
        String compatibleSerialNo = getChipID();
        if (compatibleSerialNo.isEmpty()) {
            // Falls back to the hardware serial when the chip id property is empty.
            // Build.getSerial throws SecurityException if the caller lacks the permission it
            // requires.
            return Build.getSerial();
        }
        return compatibleSerialNo;
    }

    /**
     * Get device id.
     *
     * @param context The context
     * @return The device id
     */
    public static String getDeviceId(Context context) {
        if (context != null) {
            String deviceType = getDeviceType();
            // Tablets are identified by the serial-number property, all other types by the IMEI in
            // slot 0.
            if (deviceType.equals(DEVICE_TYPE_TABLET)) {
                return getSn();
            } else {
                return getIMEI(context, 0);
            }
        }
        Log.e(TAG, "Get devices id fail!");
        return "";
    }

    /**
     * Gets device type by prop.
     *
     * @return Current device type
     */
    public static String getDeviceType() {
        // Initialize device type with DEVICE_TYPE_PHONE.
        String deviceType = DEVICE_TYPE_PHONE;

        // Watch and TV are declared system features.
        PackageManager packageManager = ContextUtils.getContext().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            deviceType = DEVICE_TYPE_WATCH;
        }

        // The checks run in order and later matches overwrite earlier ones, so tablet outranks TV,
        // which outranks watch.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            deviceType = DEVICE_TYPE_TV;
        }
        String prop = SystemProperties.get("ro.build.characteristics", "");
        if (prop.contains(TABLET)) {
            deviceType = DEVICE_TYPE_TABLET;
        }
        Log.i(TAG, "getDeviceType: " + deviceType);
        return deviceType;
    }

    /**
     * Gets the hardware model.
     *
     * @return The hardware model
     */
    public static String getHardware() {
        return SystemProperties.get("ro.boot.hardware", "");
    }

    /**
     * Requires permission: READ_PHONE_STATE.
     *
     * @param context The context
     * @return The device id of phone
     */
    public static String getIMEI(Context context, int slot) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Requires READ_PHONE_STATE. The slot is passed through unchanged.
            return telephonyManager.getImei(slot);
        }
        return "";
    }

    /**
     * Gets the language and region.
     *
     * @return The language and region
     */
    public static String getLocal() {
        return SystemProperties.get("ro.product.locale", "");
    }

    /**
     * Gets phone model.
     *
     * @return The phone model
     */
    public static String getModel() {
        return SystemProperties.get("ro.product.model", "");
    }

    /**
     * Gets phone market name.
     *
     * @return The phone market name
     */
    public static String getName() {
        String name = SystemProperties.get("ro.oplus.market.name", "");
        if (TextUtils.isEmpty(name)) {
            // This fallback read passes no default, unlike the first lookup.
            name = SystemProperties.get("ro.vendor.oplus.market.name");
        }
        return name;
    }

    /**
     * Gets oplus os version.
     *
     * @return The oplus os version
     */
    public static String getValbeRenVersion() {
        return SystemProperties.get("ro.build.display.id", "");
    }

    /**
     * Gets the board platform.
     *
     * @return The board platform
     */
    public static String getPlatform() {
        // "unknow" does not start with "mt", so a missing property makes isMtkPlatform false.
        return SystemProperties.get("ro.board.platform", "unknow");
    }

    /**
     * Gets phone product name.
     *
     * @return The phone product name
     */
    public static String getProductName() {
        return SystemProperties.get("ro.product.name", "");
    }

    /**
     * Gets phone project version.
     *
     * @return The phone project version
     */
    public static String getProjectName() {
        String name = SystemProperties.get("ro.product.prjversion", "");
        if (TextUtils.isEmpty(name)) {
            // Falls back to a second property when the project version is unset.
            name = SystemProperties.get("ro.separate.soft", "");
        }
        return name;
    }

    /**
     * Gets total RAM memory.
     *
     * @return The total RAM memory
     */
    public static String getRAMTotalSize() {
        return getTotalMemory(ContextUtils.getContext());
    }

    /**
     * Gets the total data storage size.
     *
     * @param context The application context
     * @return The total data storage size
     */
    public static String getSdcardTotalSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        String sdcardSize = "0GB";
        // Any exception, including reflection failures against the hidden Formatter class, is
        // swallowed and leaves the result at "0GB".
        try {
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();

            Class<?> aClass = Class.forName("android.text.format.Formatter$RoundedBytesResult");
            Method method = aClass.getMethod("roundBytes", long.class, int.class);
            // roundBytes is static, so the receiver argument is ignored. The size passed is block
            // size times block count, in bytes.
            Object roundedResult = method.invoke(aClass, blockSize * blockCount, FLAG_SI_UNITS);
            Field value = aClass.getField("roundedBytes");
            // The rounded size in bytes is converted to decimal gigabytes and truncated to an int
            // below.
            float sizeInGb = (long) value.get(roundedResult) / (1000f * 1000f * 1000f);

            int storageSize = (int) sizeInGb;
            // Rounds up to the next bucket, so 100 becomes "128" and 20 becomes "32". Successful
            // results carry no "GB" suffix, unlike the "0GB" fallback.
            if (storageSize <= 32) {
                sdcardSize = String.valueOf(32);
            } else if (storageSize <= 64) {
                sdcardSize = String.valueOf(64);
            } else if (storageSize <= 128) {
                sdcardSize = String.valueOf(128);
            } else if (storageSize <= 256) {
                sdcardSize = String.valueOf(256);
            } else if (storageSize <= 512) {
                sdcardSize = String.valueOf(512);
            } else if (storageSize <= ROM_ONE_TERABYTE_GB) {
                sdcardSize = String.valueOf(ROM_ONE_TERABYTE_GB);
            }
        } catch (Exception e) {
        }
        return sdcardSize;
    }

    public static String getSerialNoSimple() {
        String serialNo = Build.getSerial();
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = DEFAULT_SERIALNO;
        }
        return serialNo;
    }

    /**
     * Gets the SN prop value.
     *
     * @return The prop value
     */
    public static String getSn() {
        String sn = SystemProperties.get(TABLET_SN_PROP, "");
        // The vendor property is preferred, and the gsm property is read only when it is empty.
        if (TextUtils.isEmpty(sn)) {
            sn = SystemProperties.get("gsm.phoneserial", "");
        }
        return sn;
    }

    /**
     * Gets the current time in seconds.
     *
     * @return The current timestamp in seconds
     */
    public static String getTimeStamp() {
        String temp = String.valueOf(System.currentTimeMillis());
        // Drops the last three digits of the millisecond clock, truncating to seconds. For
        // example, 123456789012 becomes "123456789".
        return temp.substring(0, temp.length() - 3);
    }

    /**
     * Gets the total RAM memory.
     *
     * @param context The application context
     * @return The total RAM memory
     */
    private static String getTotalMemory(Context context) {
        return formatMemoryDisplay(context, getTotalMemoryInLong());
    }

    /**
     * Gets the total RAM memory in Long.
     *
     * @return The total RAM memory in Long
     */
    public static Long getTotalMemoryInLong() {
        String memSize = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/meminfo"), Charset.defaultCharset()), ONE_KB * 8);
            // Only the first line is read. It is expected to be the MemTotal entry, e.g.
            // "MemTotal:        7812344 kB".
            memSize = bufferedReader.readLine();
            if (!TextUtils.isEmpty(memSize)) {
                // Skips the 10-character "MemTotal: " prefix, then strips the trailing "kB" unit,
                // leaving "7812344".
                memSize = memSize.substring(10);
                memSize = memSize.trim();
                memSize = memSize.substring(0, memSize.length() - 2);
                memSize = memSize.trim();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException" + e.getMessage());
        } finally {
            try {
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException" + e.getMessage());
            }
        }

        // The value is in kB. A read error leaves "" and an empty file leaves null. Both end as 0,
        // as does any text that does not parse.
        long total = 0;
        if (null != memSize) {
            try {
                total = Long.parseLong(memSize);
            } catch (Exception e) {
                Log.e(TAG, "getTotalMemoryInLong parseLong error Exception");
            }
        }
        return total;
    }

    /**
     * Check if it is a tablet with modem.
     *
     * @return a boolean.
     */
    public static boolean isModemTablet() {
        if (isTablet() && !SystemProperties.get(TABLET_CARRIER, "")
                .contains(TABLET_WIFI_ONLY)) {
            return true;
        }
        return false;
    }

    /**
     * Check MTK platform.
     *
     * @return true means it's Mtk platform.
     */
    public static boolean isMtkPlatform() {
        // Matches platform names starting with "mt" in any letter case.
        return getPlatform().toLowerCase().startsWith(PREFIX_MTK);
    }

    /**
     * Check if it is a tablet.
     *
     * @return a boolean.
     */
    public static boolean isTablet() {
        return getDeviceType().equals(DEVICE_TYPE_TABLET);
    }
}

/*
 * Talks to the vendor misc hardware service through reflection, resolving the AIDL and HIDL
 * interface classes by name at runtime. getService caches an AIDL proxy in the static mMiscService
 * and links a death recipient that clears it, so the next call looks the binder up again. Each
 * node helper (support check, read, write) uses that cached AIDL proxy when there is one and
 * otherwise fetches the HIDL service afresh on every call. Failures are logged and turned into
 * false, null or -1 instead of being thrown. The pressure-key helpers parse a firmware info node
 * made of lines that start with a prefix, and the update triggers write a mode string to the
 * update node.
 */
package com.oplus.postmanservice.android.api;

import android.os.IBinder;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.ServiceManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

public class OplusMiscHelper {
    private static final String TAG = "OplusMiscHelper";

    private static final String IMISC_STUB_NAME = "vendor.oplus.hardware.misc.IOplusMisc$Stub";

    private static final String IMISC_CLASS = "vendor.oplus.hardware.misc.IOplusMisc";

    private static final int IS_SUPPORT_PRESSURE_KEY_NODE = 140;

    private static final int PRESSURE_KEY_FW_UPDATE_NODE = 142;

    private static final int PRESSURE_KEY_FW_INFO_NODE = 143;

    private static final int PRESSURE_KEY_LOCAL_FW_INFO_NODE = 145;

    /**
     * Mode string written to the firmware update node; writeNodeFile returns -1 for an empty
     * string before it makes any service call.
     */
    private static final String PRESSURE_KEY_FW_FORCE_UPDATE = "2";

    /**
     * Node text is split on the platform line separator, so the firmware info node is expected to
     * hold one field per line.
     */
    private static final String NEW_LINE = System.lineSeparator();

    private static final String FW_IC_PREFIX = "ic:";

    private static final String FW_VERSION_PREFIX = "fw_ver:";

    private static final int PRESSURE_KEY_FW_IC_INDEX = 0;

    private static final int PRESSURE_KEY_FW_VERSION_INDEX = 1;

    /**
     * Used twice: as the minimum number of lines in the info node, and as the exact number of
     * parts after a line is split on its prefix.
     */
    private static final int PRESSURE_KEY_FW_INFO_VALID_LENGTH = 2;

    private static final String EMPTY_STRING = "";

    private static final String MISC_SERVICE_NAME = "vendor.oplus.hardware.misc.IOplusMisc/default";

    /**
     * Device id passed to every misc node call in this class.
     */
    private static final int DEFAULT_TP_IC_ID = 0;

    /**
     * magnetic hall sensor support ctr node
     */
    private static final int MAGNETIC_READ_NODE = 360;

    /**
     * fan state node
     */
    public static final int OPLUS_FAN_STATE = 401;

    /**
     * AIDL proxy shared by all the static helpers; getService sets it, and resetMiscService clears
     * it, including when called from AidlDeathRecipient.
     */
    private static Object mMiscService;

    /**
     * Support queries return an int, and only exactly this value means the node is supported.
     */
    private static final int MISC_NODE_SUPPORT = 1;

    private static final String MISC_HIDL_CLASS = "vendor.oplus.hardware.misc.V1_0.IOplusMisc";

    /**
     * 复位操作
     */
    public static void resetService() {
        // Clearing the cached proxy makes the next getService call look up the binder again.
        resetMiscService();
    }

    /**
     * Returns true when a proxy is already cached or a new one is obtained; false tells callers to
     * use the HIDL path. Stub.asInterface is static, so the receiver passed to invoke has no
     * effect.
     */
    public static boolean getService() {
        if (Objects.nonNull(mMiscService)) {
            return true;
        }
        try {
            Class stubCls = Class.forName(IMISC_STUB_NAME);
            Method asInterfaceMd = stubCls.getMethod("asInterface", IBinder.class);
            IBinder imiscBinder = ServiceManager.getService(MISC_SERVICE_NAME);
            if (Objects.nonNull(imiscBinder)) {
                mMiscService = asInterfaceMd.invoke(stubCls, imiscBinder);
                // The death link is made after the proxy is stored; if linkToDeath throws, the
                // catch below clears the proxy again and false is returned.
                imiscBinder.linkToDeath(new AidlDeathRecipient(), 0);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "getService: exception = " + e.getMessage());
            // Drops a proxy that may have been stored before the failure, so it is not reused.
            mMiscService = null;
        }
        return false;
    }

    /**
     * 是否支持风扇的IO节点
     */
    public static boolean isFanSupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, OPLUS_FAN_STATE);
    }

    /**
     * Returns true only when the service answers exactly MISC_NODE_SUPPORT; a missing service or
     * any exception gives false.
     */
    private static boolean isMiscNodeSupport(int socId, int nodeId) {
        Log.i(TAG, "isMiscNodeSupport, deviceId = " + socId + ", nodeFlag = " + nodeId);
        if (getService()) {
            Log.i(TAG, "isMiscNodeSupport: using Aidl");
            try {
                Class imiscCls = Class.forName(IMISC_CLASS);
                Method isMiscNodeSupportMd = imiscCls.getMethod("isMiscNodeSupport",
                        int.class, int.class);
                Object invokeResult = isMiscNodeSupportMd.invoke(mMiscService, socId, nodeId);
                Log.i(TAG, "isMiscNodeSupport: invokeResult = " + invokeResult);
                // The cast unboxes the reflective result; a null result throws
                // NullPointerException, which the catch turns into false.
                return MISC_NODE_SUPPORT == (int) invokeResult;
            } catch (Exception e) {
                Log.e(TAG, "isMiscNodeSupport: exception = " + e.getMessage());
            }
        } else {
            try {
                Class miscHidlCls = Class.forName(MISC_HIDL_CLASS);
                Method getServiceMd = miscHidlCls.getMethod("getService", boolean.class);
                // The HIDL proxy is fetched with getService(false) on each call and is never
                // cached.
                Object imiscValue = getServiceMd.invoke(miscHidlCls, false);
                if (imiscValue != null) {
                    Method isMiscNodeSupportMd = miscHidlCls.getMethod("isMiscNodeSupport", int.class,
                            int.class);
                    int result = (int) isMiscNodeSupportMd.invoke(imiscValue, socId, nodeId);
                    Log.i(TAG, "isMiscNodeSupport: result = " + result);
                    return MISC_NODE_SUPPORT == result;
                } else {
                    Log.e(TAG, "isMiscNodeSupport: service is null");
                }
            } catch (Exception e) {
                Log.e(TAG, "isMiscNodeSupport: exception = " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 是否存在磁吸设备
     */
    public static boolean isSupportMagneticHall() {
        String magneticHall = readNodeFile(DEFAULT_TP_IC_ID, MAGNETIC_READ_NODE);
        // Magnetic hall support depends only on the node read giving non-empty text; a failed read
        // (null) and an empty string both mean unsupported.
        return !TextUtils.isEmpty(magneticHall);
    }

    /**
     * 是否支持压感
     */
    public static boolean isSupportPressureKey() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, IS_SUPPORT_PRESSURE_KEY_NODE);
    }

    /**
     * The mode argument is passed to the service as the device id. Returns the node text, or null
     * on any failure.
     */
    private static String readNodeFile(int mode, int node) {
        Log.i(TAG, "readNodeFile: deviceId = " + mode + ", nodeFlag = " + node);
        if (getService()) {
            Log.i(TAG, "readNodeFile: using Aidl");
            try {
                Class imiscCls = Class.forName(IMISC_CLASS);
                Method miscReadNodeFileMd = imiscCls.getMethod("miscReadNodeFile", int.class,
                        int.class);
                if (miscReadNodeFileMd == null) {
                    return null;
                }
                Object invokeResult = miscReadNodeFileMd.invoke(mMiscService, mode, node);
                Log.i(TAG, "readNodeFile: invokeResult = " + invokeResult);
                return (String) invokeResult;
            } catch (Exception e) {
                Log.e(TAG, "readNodeFile: exception = " + e.getMessage());
            }
        } else {
            Log.i(TAG, "readNodeFile: using Hidl");
            try {
                Class miscHidlCls = Class.forName(MISC_HIDL_CLASS);
                Method getServiceMd = miscHidlCls.getMethod("getService", boolean.class);
                Object imiscValue = getServiceMd.invoke(miscHidlCls, false);
                if (imiscValue != null) {
                    Method miscReadNodeFileMd = miscHidlCls.getMethod("miscReadNodeFile", int.class,
                            int.class);
                    String result = (String) miscReadNodeFileMd.invoke(imiscValue, mode, node);
                    Log.i(TAG, "readNodeFile: result = " + result);
                    return result;
                } else {
                    Log.e(TAG, "readNodeFile: service is null");
                }
            } catch (Exception e) {
                Log.e(TAG, "readNodeFile: exception = " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 读取压感固件版本和ic
     */
    public static String readPressureKeyFwData() {
        // Returns the firmware info node text unparsed, or null if the read fails.
        return readNodeFile(DEFAULT_TP_IC_ID, PRESSURE_KEY_FW_INFO_NODE);
    }

    /**
     * Reads the node, splits it into lines and returns the line at index; with text "ic:A" and
     * "fw_ver:B" on two lines, index 1 returns "fw_ver:B". A null read or fewer than two lines
     * gives an empty string.
     */
    private static String readPressureKeyFwInfo(int node, int index) {
        Log.i(TAG, "readPressureKeyFwInfo: index = " + index);
        String nodeInfo = readNodeFile(DEFAULT_TP_IC_ID, node);
        if (Objects.isNull(nodeInfo)) {
            return EMPTY_STRING;
        }
        String[] splitInfo = nodeInfo.split(NEW_LINE);
        Log.i(TAG, "readPressureKeyFwInfo: splitInfo = " + Arrays.toString(splitInfo));
        // With fewer than two lines, the IC or version field is missing, and returning early
        // avoids an ArrayIndexOutOfBoundsException at splitInfo[index].
        if (Objects.isNull(splitInfo) || splitInfo.length < PRESSURE_KEY_FW_INFO_VALID_LENGTH) {
            return EMPTY_STRING;
        }
        final String res = splitInfo[index];
        Log.i(TAG, "readPressureKeyFwInfo: fwInfo = " + res);
        return res;
    }

    /**
     * 读取压感本地固件版本
     */
    public static String readPressureKeyLocalFwVersion() {
        String localPressureKeyFwInfo = readPressureKeyFwInfo(PRESSURE_KEY_LOCAL_FW_INFO_NODE,
                PRESSURE_KEY_FW_VERSION_INDEX);
        if (TextUtils.isEmpty(localPressureKeyFwInfo)) {
            return EMPTY_STRING;
        }
        // Splitting "fw_ver: 1.2" on the prefix gives "" and " 1.2", so exactly two parts are
        // needed and the second is trimmed to "1.2". A line without the prefix, or with nothing
        // after it, gives another count and returns an empty string.
        final String[] splitLocalFw = localPressureKeyFwInfo.split(FW_VERSION_PREFIX);
        if (Objects.nonNull(splitLocalFw) && splitLocalFw.length == PRESSURE_KEY_FW_INFO_VALID_LENGTH) {
            final String localFwVersion = splitLocalFw[1].trim();
            Log.i(TAG, "readPressureKeyLocalFwVersion: localFwVersion = " + localFwVersion);
            return localFwVersion;
        }
        return EMPTY_STRING;
    }

    /**
     * 从节点读取本地压感固件ic
     */
    public static String readPressureLocalKeyFwIc() {
        String localPressureKeyFwInfo = readPressureKeyFwInfo(PRESSURE_KEY_LOCAL_FW_INFO_NODE,
                PRESSURE_KEY_FW_IC_INDEX);
        if (TextUtils.isEmpty(localPressureKeyFwInfo)) {
            return EMPTY_STRING;
        }
        final String[] splitLocalFwIc = localPressureKeyFwInfo.split(FW_IC_PREFIX);
        if (Objects.nonNull(splitLocalFwIc) && splitLocalFwIc.length == PRESSURE_KEY_FW_INFO_VALID_LENGTH) {
            final String localFwIc = splitLocalFwIc[1].trim();
            Log.i(TAG, "readPressureLocalKeyFwIc: localFwIc = " + localFwIc);
            return localFwIc;
        }
        return EMPTY_STRING;
    }

    private static void resetMiscService() {
        mMiscService = null;
    }

    /**
     * 压感设备执行强制升级
     */
    public static boolean triggerPressureKeyForceUpdate() {
        // Writes the force-update mode string; true only when the service returns a positive
        // count, so 0 and the -1 used for failures both give false.
        return writeNodeFile(DEFAULT_TP_IC_ID, PRESSURE_KEY_FW_UPDATE_NODE, PRESSURE_KEY_FW_FORCE_UPDATE)
                > 0;
    }

    /**
     * 压感设备执行普通升级
     */
    public static boolean triggerPressureKeyNormalUpdate() {
        return writeNodeFile(DEFAULT_TP_IC_ID, PRESSURE_KEY_FW_UPDATE_NODE, PRESSURE_KEY_FW_FORCE_UPDATE)
                > 0;
    }

    /**
     * Returns the service's int result, or -1 when info is empty, no service is reachable or a
     * call throws; callers treat a value above zero as success.
     */
    private static int writeNodeFile(int mode, int node, String info) {
        Log.i(TAG, "writeNodeFile: deviceId = " + mode + ", nodeFlag = " + node + ", info = " + info);
        if (TextUtils.isEmpty(info)) {
            return -1;
        }
        if (getService()) {
            Log.i(TAG, "writeNodeFile: using Aidl");
            try {
                Class imiscCls = Class.forName(IMISC_CLASS);
                Method miscWriteNodeFileMd = imiscCls.getMethod("miscWriteNodeFile", int.class,
                        int.class, String.class);
                Object invokeResult = miscWriteNodeFileMd.invoke(mMiscService, mode, node, info);
                Log.i(TAG, "writeNodeFile: result = " + invokeResult);
                // Unboxing a null result throws, and the catch then falls through to -1.
                return (int) invokeResult;
            } catch (Exception e) {
                Log.e(TAG, "writeNodeFile: exception = " + e.getMessage());
            }
        } else {
            try {
                Log.i(TAG, "writeNodeFile: using Hidl");
                Class miscHidlCls = Class.forName(MISC_HIDL_CLASS);
                Method getServiceMd = miscHidlCls.getMethod("getService", boolean.class);
                Object imiscValue = getServiceMd.invoke(miscHidlCls, false);
                if (imiscValue != null) {
                    Method miscWriteNodeFileMd = miscHidlCls.getMethod("miscWriteNodeFile", int.class,
                            int.class, String.class);
                    int result = (int) miscWriteNodeFileMd.invoke(imiscValue, mode, node, info);
                    Log.i(TAG, "writeNodeFile: result = " + result);
                    return result;
                } else {
                    Log.e(TAG, "writeNodeFile: service is null");
                }
            } catch (Exception e) {
                Log.i(TAG, "writeNodeFile: exception = " + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Linked to each new misc binder by getService; when the service process dies it clears the
     * shared proxy, so later helper calls do a fresh lookup instead of using a dead proxy.
     */
    public static class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied: misc hal died, reset hal proxy!");
            //执行复位操作
            OplusMiscHelper.resetService();
        }
    }
}

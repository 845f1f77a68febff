/*
 * Singleton that drives touch-panel test nodes in the vendor touch service through reflection.
 * getTouchService caches one proxy in mTouchService, trying the AIDL binder first and then the
 * HIDL getService(). It records the matching interface class in mTouchClassName, and later
 * reflective calls resolve their methods on that class. Only the AIDL path links a death
 * recipient, which clears the proxy. The black-screen, baseline and aging test methods are thin
 * wrappers that pick node ids for the shared support, read and write helpers, which log failures
 * and return false, null or -1.
 */
package com.oplus.postmanservice.android.api;

import android.os.IBinder;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OplusTouchHelper {
    private static final String TAG = "OplusTouchHelper";

    private static final String ITOUCH_CLASS = "vendor.oplus.hardware.touch.IOplusTouch";

    private static final String ITOUCH_STUB_NAME = "vendor.oplus.hardware.touch.IOplusTouch$Stub";

    private static final String TOUCH_HIDL_CLASS = "vendor.oplus.hardware.touch.V1_0.IOplusTouch";

    private static final int TOUCH_NODE_SUPPORT = 1;

    private static final int BLACK_SCREEN_TEST_NODE = 13;

    private static final int BASELINE_TEST_NODE = 3;

    /**
     * Device ids are public so callers can pass them as the droid argument.
     */
    public static final int DEFAULT_TP_IC_ID = 0;

    public static final int SUB_DISPLAY_TP_IC_ID = 1;

    private static final String TOUCH_SERVICE_NAME = "vendor.oplus.hardware.touch.IOplusTouch/default";

    /**
     * Upper bound, in seconds, for the latch wait in isTouchNodeSupport.
     */
    private static final int READ_NODE_TIMEOUT_SECOND = 2;

    private static final int TP_AGING_TEST_NODE = 16;

    /**
     * The holder class initializes INSTANCE on its first use, and JVM class initialization makes
     * sure it is created only once.
     */
    public static OplusTouchHelper getInstance() {
        return SingletonHolder.getSingleton();
    }

    public static class SingletonHolder {
        private static final OplusTouchHelper INSTANCE = new OplusTouchHelper();

        private SingletonHolder() {
        }

        public static OplusTouchHelper getSingleton() {
            return INSTANCE;
        }
    }

    /**
     * Cached AIDL or HIDL proxy; it is null until a lookup succeeds and again after the AIDL
     * binder dies.
     */
    private Object mTouchService;

    /**
     * Class whose methods are looked up for reflective calls on mTouchService, so it must describe
     * the same interface as the cached proxy.
     */
    private String mTouchClassName;

    public class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.w(TAG, "touch hal died, reset hal proxy!");
            // Only the proxy is cleared; mTouchClassName keeps its value until the next lookup
            // overwrites it.
            OplusTouchHelper.this.mTouchService = null;
        }
    }

    /**
     * Returns the cached proxy when there is one; otherwise it tries AIDL and then HIDL, and
     * returns null if both fail.
     */
    private Object getTouchService() {
        if (Objects.nonNull(mTouchService)) {
            return mTouchService;
        }
        try {
            Class stubCls = Class.forName(ITOUCH_STUB_NAME);
            Method asInterfaceMd = stubCls.getMethod("asInterface", IBinder.class);
            IBinder iTouchB = ServiceManager.getService(TOUCH_SERVICE_NAME);
            if (Objects.nonNull(iTouchB)) {
                mTouchService = asInterfaceMd.invoke(stubCls, iTouchB);
                iTouchB.linkToDeath(new AidlDeathRecipient(), 0);
                mTouchClassName = ITOUCH_CLASS;
                return mTouchService;
            }
        } catch (Exception e) {
            Log.w(TAG, "get aidl service error:" + e);
        }

        // Reached when the AIDL class is missing, the binder is null or the AIDL path threw; no
        // death link is made here, so a HIDL proxy stays cached.
        try {
            Class hidlCls = Class.forName(TOUCH_HIDL_CLASS);
            Method getServiceMd = hidlCls.getMethod("getService");
            mTouchService = getServiceMd.invoke(hidlCls);
            mTouchClassName = TOUCH_HIDL_CLASS;
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException
                | IllegalAccessException e) {
            Log.w(TAG, "get hidl service error " + e);
        }
        return mTouchService;
    }

    private boolean isTouchNodeSupport(int droid, int node) {
        Log.d(TAG, "isTouchNodeSupport, deviceId=" + droid + ", nodeFlag=" + node);
        // Starts as "not supported", so every failure path ends with false.
        int result = TOUCH_NODE_SUPPORT - 1;
        Object touchService = getTouchService();
        CountDownLatch latch = new CountDownLatch(1);

        if (touchService != null) {
            try {
                Class touchCls = Class.forName(mTouchClassName);
                Method isTouchNodeSupportMd = touchCls.getMethod("isTouchNodeSupport",
                        int.class, int.class);
                result = (int) isTouchNodeSupportMd.invoke(touchService, droid, node);
                latch.countDown();
            } catch (Exception e) {
                latch.countDown();
                Log.w(TAG, "isTouchNodeSupport exception caught " + e);
            }
        } else {
            // Reached only when getTouchService returned null; retries HIDL with getService(false)
            // once, and the result is not cached.
            try {
                Class hidlCls = Class.forName(TOUCH_HIDL_CLASS);
                Method getServiceMd = hidlCls.getMethod("getService", boolean.class);
                touchService = getServiceMd.invoke(hidlCls, false);
                if (touchService != null) {
                    Method isTouchNodeSupportMd = hidlCls.getMethod("isTouchNodeSupport",
                            int.class, int.class);
                    result = (int) isTouchNodeSupportMd.invoke(touchService, droid, node);
                }
                latch.countDown();
            } catch (Exception e) {
                latch.countDown();
                Log.i(TAG, "hidl error, " + e);
            }
        }

        try {
            latch.await(READ_NODE_TIMEOUT_SECOND, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted " + e);
        }
        // Only exactly TOUCH_NODE_SUPPORT counts as supported.
        return TOUCH_NODE_SUPPORT == result;
    }

    /**
     * Returns the node text, or null when no service is available or the reflective call throws.
     */
    private String readNodeFile(int droid, int node) {
        Log.d(TAG, "readNodeFile, deviceId=" + droid + ", nodeFlag=" + node);
        String result = null;
        Object touchService = getTouchService();

        if (touchService == null) {
            return result;
        }
        try {
            Class touchCls = Class.forName(mTouchClassName);
            Method touchReadNodeFileMd = touchCls.getMethod("touchReadNodeFile",
                    int.class, int.class);
            result = (String) touchReadNodeFileMd.invoke(touchService, droid, node);
        } catch (Exception e) {
            Log.w(TAG, "touchReadNodeFile exception caught " + e);
        }
        return result;
    }

    private int writeNodeFile(int droid, int node, String info) {
        Log.d(TAG, "writeNodeFile, deviceId=" + droid + ", nodeFlag: " + node + ", info: " + info);
        int result = -1;
        // Empty or null info is rejected before any service lookup.
        if (TextUtils.isEmpty(info)) {
            return result;
        }
        Object touchService = getTouchService();

        if (touchService == null) {
            return result;
        }
        try {
            Class stubCls = Class.forName(mTouchClassName);
            Method touchWriteNodeFileMd = stubCls.getMethod("touchWriteNodeFile",
                    int.class, int.class, String.class);
            // The service's int is returned as is; any exception leaves -1.
            result = (int) touchWriteNodeFileMd.invoke(touchService, droid, node, info);
        } catch (Exception e) {
            Log.w(TAG, "touchWriteNodeFile exception caught " + e.getMessage());
        }
        return result;
    }


    /**
     * 查看触摸设备是否支持黑屏测试
     */
    public boolean isBlackScreenTestSupport(int droid) {
        return isTouchNodeSupport(droid, BLACK_SCREEN_TEST_NODE);
    }

    /**
     * 使能触摸设备的黑屏测试
     */
    public boolean enableBlackScreenTest(int droid) {
        int success = writeNodeFile(droid, BLACK_SCREEN_TEST_NODE, "1");
        // A positive result from the write counts as success.
        return success > 0;
    }

    /**
     * 读取触摸设备在黑屏测试下的坐标点数量
     */
    public String blackScreenTest(int droid) {
        return readNodeFile(droid, BLACK_SCREEN_TEST_NODE);
    }

    /**
     * 查看触摸设备是否支持Baseline测试
     */
    public boolean isBaselineTestSupported() {
        // Always checks the default device id, whatever droid is later passed to baselineTest.
        return isTouchNodeSupport(DEFAULT_TP_IC_ID, BASELINE_TEST_NODE);
    }

    /**
     * 读取触摸设备在Baseline测试下的数据信息
     */
    public String baselineTest(int droid) {
        return readNodeFile(droid, BASELINE_TEST_NODE);
    }

    /**
     * 判断设备是否支持触摸测试
     */
    public boolean isTouchTestSupported() {
        // Runs the full lookup and may cache a proxy; true when either an AIDL or a HIDL proxy is
        // obtained.
        return getTouchService() != null;
    }

    /**
     * 老化测试
     */
    public int setTPAgingMode(int droid, String mode) {
        // Returns -1 for an empty mode, otherwise the raw write result, which is -1 on failure.
        if (TextUtils.isEmpty(mode)) {
            return -1;
        }
        return writeNodeFile(droid, TP_AGING_TEST_NODE, mode);
    }
}

/*
 * Supplies one shared network setup built on AcNetworkBase. getInstance creates the object lazily
 * under a class lock, and the pendingInit flag lets a later getInstance call run the base class's
 * initialization once. The overrides attach a context-based header manager to each network
 * builder. They also report whether the device counts as an oversea OnePlus install, and always
 * report isOpen as false.
 */
package com.calnotec;

import android.content.Context;

import com.platform.account.net.netrequest.uc.NetworkModule;
import com.platform.account.net.utils.ApkInfoHelper;
import com.platform.account.net.utils.UCCommonXor8Provider;
import com.platform.account.net.utils.UCDeviceInfoUtil;
import com.platform.account.net.utils.UCRuntimeEnvironment;
import com.platform.usercenter.common.net.AcNetworkBase;
import com.platform.usercenter.common.util.AcLogUtil;

public class AcIdNetwork extends AcNetworkBase {

    /**
     * volatile so the double-checked null test in getInstance sees a fully built object from other
     * threads.
     */
    public static volatile AcIdNetwork instance;

    /**
     * When true, the next getInstance call runs initBase and clears it; init also clears it, so a
     * normal init cancels the pending one.
     */
    public static boolean pendingInit;

    public AcIdNetwork(Context context) {
        super(context);
    }

    /**
     * The context builds the object only on the first call; later calls return the same object and
     * use the context only while pendingInit is set.
     */
    public static AcIdNetwork getInstance(Context context) {
        if (instance == null) {
            synchronized (AcIdNetwork.class) {
                if (instance == null) {
                    instance = new AcIdNetwork(context);
                }
            }
        }
        if (pendingInit) {
            synchronized (AcIdNetwork.class) {
                // The flag is read again inside the lock so that two threads that both saw true
                // run initBase only once.
                if (pendingInit) {
                    instance.initBase(context);
                    pendingInit = false;
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        pendingInit = false;
    }

    @Override
    public NetworkModule.Builder setNetworkBuilder(String tag, NetworkModule.Builder builder) {
        // A null builder is returned unchanged with no interceptor attached.
        if (builder != null) {
            builder.setBizHeaderManager(new ContextInterceptor(mContext));
        }
        return builder;
    }

    @Override
    public boolean isOverseaOnePlus() {
        boolean isOverseaOp = false;
        // True only when the brand check, the oversea flag and a version code of at least 82800
        // for that package all hold; version 82799, for example, yields false. The result is
        // logged on each call.
        if (UCDeviceInfoUtil.isOnePlusBrand(mContext)
                && UCRuntimeEnvironment.isOversea && ApkInfoHelper.getVersionCode(
                mContext, UCCommonXor8Provider.getUserCenterPackageName()) >= 82800) {
            isOverseaOp = true;
        }
        AcLogUtil.i("AcIDNetworkUtil", "set isOverseaOp " + isOverseaOp);
        return isOverseaOp;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    /**
     * 只执行父类的初始化，不经过本类的 init 重写。
     */
    private void initBase(Context context) {
        super.init(context);
    }
}

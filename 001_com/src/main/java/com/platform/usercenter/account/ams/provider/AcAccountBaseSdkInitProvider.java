/*
 * When the content provider is created, this code initializes the app helper, registers one
 * receiver for two logout broadcast actions, and installs a trace storage on the chain manager.
 * The base provider's creation runs only after these steps.
 */
package com.platform.usercenter.account.ams.provider;

import android.content.Context;
import android.content.IntentFilter;

import com.calnotec.AcTraceStorageImpl;
import com.heytap.usercenter.accountsdk.utils.UCAccountSDKInitProvider;
import com.platform.usercenter.account.ams.broadcast.AcIDAccountOperateReceiver;
import com.platform.usercenter.account.ams.trace.AcChainManager;
import com.platform.usercenter.common.constants.AcConstants;
import com.platform.usercenter.common.util.AcAppHelper;
import com.platform.usercenter.common.util.AcLogUtil;

public class AcAccountBaseSdkInitProvider extends UCAccountSDKInitProvider {
    @Override
    public boolean onCreate() {
        AcLogUtil.i("AcAccountBaseSdkInitProvider","onCreate");
        AcAppHelper.e(getContext());
        // 注册登出广播
        Context context = getContext();
        // Both actions share one filter, so the single receiver instance handles either logout
        // broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AcConstants.getProviderUsercenterAccountLogoutXor8());
        filter.addAction(AcConstants.ACTION_USERCENTER_ACCOUNT_LOGOUT);
        AcIDAccountOperateReceiver receiver = new AcIDAccountOperateReceiver();
        AcLogUtil.i("AcAccountBaseSdkInitProvider", "registerLogoutReceiver, SDK >= TIRAMISU");
        // flags = 2: exported receiver, guarded by the permission
        context.registerReceiver(receiver, filter, "com.usercenter.permission.COMPONENT_SAFE", null, 2);
        //设置埋点存储方式
        AcChainManager.INSTANCE.setTraceStorage(new AcTraceStorageImpl(getContext()));
        // Runs the base onCreate last, after the receiver and trace storage are already in place,
        // and returns its result.
        return super.onCreate();
    }
}

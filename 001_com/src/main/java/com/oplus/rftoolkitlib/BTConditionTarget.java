/*
 * Puts Bluetooth into the state a test case asks for and restores the previous state afterwards.
 * docheck records whether the adapter was on, then turns it on when the SWITCHON_BT feature is
 * defined for the test case and off otherwise. dorecovery compares the current state with that
 * record and switches back if they differ. A device with no adapter fails the check and skips
 * recovery.
 */
package com.oplus.rftoolkitlib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;

public class BTConditionTarget extends ConditionTarget {

    private static final String LOG_TAG = "BTConditionTarget";
    private static final String BLUETOOTH = "Bluetooth";
    private Context mCtxt;
    private boolean mOriginState;
    private BluetoothAdapter mBluetoothAdapter;

    public BTConditionTarget(int position, ConditionCheck condition, Context ctxt) {
        super(position, condition);
        mCtxt = ctxt;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Initial snapshot. docheck overwrites it, so a recovery without a prior check restores
        // the state seen at construction.
        mOriginState = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    @Override
    public ConditionCheckStatus docheck() {
        ConditionCheckStatus runResult = ConditionCheckStatus.PASS;
        boolean switchBT = TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.SWITCHON_BT);

        // 检查蓝牙适配器是否存在
        if (mBluetoothAdapter == null) {
            Log.e(LOG_TAG, "Bluetooth not supported");
            return ConditionCheckStatus.FAIL;
        }

        try {
            // 记录当前蓝牙状态
            mOriginState = mBluetoothAdapter.isEnabled();
            Log.d(LOG_TAG, "when checking, original state is " + mOriginState);

            // 根据测试用例配置开关蓝牙
            if (switchBT) {
                // 需要开启蓝牙
                if (!mBluetoothAdapter.isEnabled()) {
                    // enable and disable only start an asynchronous switch, so the adapter may
                    // still be changing state when docheck returns PASS.
                    mBluetoothAdapter.enable();
                    Log.d(LOG_TAG, "Bluetooth enabled");
                }
            } else {
                // 需要关闭蓝牙
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                    Log.d(LOG_TAG, "Bluetooth disabled");
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Bluetooth operation failed", e);
            runResult = ConditionCheckStatus.FAIL;
        }

        return runResult;
    }

    @Override
    public ConditionCheckStatus dorecovery() {
        ConditionCheckStatus runResult = ConditionCheckStatus.PASS;

        // Without an adapter, docheck failed before changing anything, so there is nothing to
        // restore.
        if (mBluetoothAdapter == null) {
            // 蓝牙适配器不存在，无需恢复
            return runResult;
        }

        try {
            boolean currentState = mBluetoothAdapter.isEnabled();
            Log.d(LOG_TAG, "when recovery, current state is " + currentState);

            // 如果当前状态与原始状态不同，则恢复到原始状态
            if (currentState != mOriginState) {
                if (mOriginState) {
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                }
                Log.d(LOG_TAG, "Bluetooth restored to original state: " + mOriginState);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Bluetooth recovery failed", e);
            runResult = ConditionCheckStatus.FAIL;
        }

        return runResult;
    }

    @Override
    public String getTarget() {
        return BLUETOOTH;
    }
}

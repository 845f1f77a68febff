package com.platform.usercenter.account.ams.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.platform.usercenter.common.util.AcLogUtil;

/** Stand-in (account SDK): hears the account app's logout; with nobody signed in, it only logs. */
public class AcIDAccountOperateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AcLogUtil.i("AcIDAccountOperateReceiver", "onReceive " + intent.getAction());
    }
}

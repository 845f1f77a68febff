package com.platform.usercenter.common.net;

import android.content.Context;

import com.platform.account.net.netrequest.uc.NetworkModule;

/** Stand-in (account SDK): the base of the host's network setup for the account APIs. */
public abstract class AcNetworkBase {
    protected Context mContext;

    public AcNetworkBase(Context context) {
        mContext = context.getApplicationContext();
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public abstract NetworkModule.Builder setNetworkBuilder(String tag, NetworkModule.Builder builder);

    public abstract boolean isOverseaOnePlus();

    public abstract boolean isOpen();
}

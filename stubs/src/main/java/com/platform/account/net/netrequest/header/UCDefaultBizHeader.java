package com.platform.account.net.netrequest.header;

import android.content.Context;

import com.platform.account.net.config.IBizHeaderManager;

/** Stand-in (account SDK network layer): the business headers when the host gives none. */
public class UCDefaultBizHeader implements IBizHeaderManager {
    @Override
    public String extApp() {
        return "";
    }

    @Override
    public String instantVerson() {
        return "";
    }

    @Override
    public String userDeviceID() {
        return "";
    }

    @Override
    public String pushId() {
        return "";
    }

    @Override
    public String fromPkg(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    @Override
    public int fromPkgVersion(Context context, String host) {
        return 0;
    }
}

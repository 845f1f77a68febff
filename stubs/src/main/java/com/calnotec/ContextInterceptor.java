package com.calnotec;

import android.content.Context;
import android.content.pm.PackageManager;

import com.platform.account.net.config.IBizHeaderManager;

/** Stand-in (account SDK): the business headers of this app, read from its context. */
public class ContextInterceptor implements IBizHeaderManager {
    private final Context context;

    public ContextInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public String extApp() {
        return context.getPackageName();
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
        return this.context.getPackageName();
    }

    @Override
    public int fromPkgVersion(Context context, String host) {
        try {
            return (int) this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

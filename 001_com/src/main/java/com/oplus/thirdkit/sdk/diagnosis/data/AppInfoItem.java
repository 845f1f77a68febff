/*
 * Plain holder for one app's package, uid, display name, icon and enabled flag, filled by the
 * constructor and read through getters; repairWithItem hands it unchanged to a diagnosis item.
 */
package com.oplus.thirdkit.sdk.diagnosis.data;

import android.graphics.drawable.Drawable;

public class AppInfoItem {
    
    public String pkg;
    
    public String appName;
    
    public Drawable icon;
    
    /**
     * Boxed Boolean, so getEnabled can return null as well as true or false.
     */
    public Boolean enabled;
    
    public int uid;

    public AppInfoItem(String pkg, int uid, String appName, Drawable icon, Boolean enabled){
        this.pkg = pkg;
        this.uid = uid;
        this.appName = appName;
        this.icon = icon;
        this.enabled = enabled;
    }


    public Drawable getIcon() {
        return icon;
    }
    public String getAppName() {
        return appName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getPkg() {
        return pkg;
    }

    public int getUid() {
        return uid;
    }
}

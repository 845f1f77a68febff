/*
 * Groups the battery check items: it starts with the plug-type item, which reports the plug type
 * it detected back here, and only an AC or USB result adds the charging-current item.
 */
package com.oplus.postmanservice.realtimediagengine.battery;

import android.content.Context;
import android.os.BatteryManager;

import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;

/**
 * 电池检测分类
 *
 */
public class BatteryCheckCategory extends CheckCategory implements BatteryPlugTypeCheckItem.PlugTypeCallback {

    /**
     * Shared plug type, set here from the plug-type item and overwritten by the current item's
     * battery receiver on every broadcast.
     */
    public int plugType = 0;

    public BatteryCheckCategory(Context context, String id) {
        super(context, id);
    }

    @Override
    protected void initCheckItemList(Context context) {
        addCheckItem(new BatteryPlugTypeCheckItem(context, this));
    }

    @Override
    public void onPlugTypeChanged(int plugType) {
        this.plugType = plugType;
        if (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB) {
            this.addCheckItem(new BatteryCurrentCheckItem(this.mContext, this));
        }
    }
}

/*
 * Runs the battery check category. check registers a plug-type item with this object as its
 * listener, and onCheckResult stores the reported result. It adds a battery current item only when
 * that result is 1 or 2.
 */
package com.oplus.postmanservice.charge.battery;

import com.oplus.postmanservice.charge.battery.detect.ItemBatteryCurrent;
import com.oplus.postmanservice.charge.battery.detect.ItemBatteryPlugType;
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl;

public class CategoryBattery extends CheckCategoryImpl implements ItemBatteryPlugType.OnCheckResultListener {
    public int checkResult = 0;

    @Override
    public void onCheckResult(int result) {
        checkResult = result;
        if (checkResult == 1 || checkResult == 2) {
            addCheckItem("190102",
                    new ItemBatteryCurrent(checkResult));
        }
    }

    @Override
    public void check() {
        addCheckItem("030102",
                new ItemBatteryPlugType(this));
    }
}

/*
 * Declares the OTA check category: device support comes from OtaUtils.isSupported, and
 * initCheckItemList adds no items, so the category contributes none of its own.
 */
package com.oplus.postmanservice.realtimediagengine.ota;

import android.content.Context;

import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;

public class OTACheckCategory extends CheckCategory {

    public OTACheckCategory(Context context, String categoryName) {
        super(context, categoryName);
    }

    @Override
    public boolean isSupportByDevice() {

        return OtaUtils.isSupported(mContext);
    }

    @Override
    protected void initCheckItemList(Context context) {

    }

}

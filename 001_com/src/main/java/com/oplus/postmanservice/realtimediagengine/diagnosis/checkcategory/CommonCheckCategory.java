package com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory;

import android.content.Context;

/**
 * 通用检测项目
 */
public class CommonCheckCategory extends CheckCategory {
    /**
     * 构造函数
     *
     * @param context  上下文
     * @param parentId 父key
     */
    public CommonCheckCategory(Context context, String parentId) {
        // Adds no check items, so this category contributes none through this hook.
        super(context, parentId);
    }

    @Override
    protected void initCheckItemList(Context context) {
        //nothing to do.
    }
}

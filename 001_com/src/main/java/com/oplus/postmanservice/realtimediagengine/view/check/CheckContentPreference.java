/*
 * Preference row that hosts the custom check view for the current category. setCheckData stores
 * the category manager and the data provider, then asks for a rebind. Each bind posts
 * refreshCustomView, which looks up the current category's data, clears the row, builds the
 * configured BaseCustomView classes by reflection, adds the first one and reports it to the
 * CustomViewListener. Every rebind builds new view instances.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckDataProvider;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;

public class CheckContentPreference extends COUIPreference {
    private static final String TAG = "CheckContentPreference";

    private LinearLayout customViewContainer;
    private CheckCategoryManager categoryManager;
    private CheckDataProvider checkDataProvider;
    private CustomViewListener customViewListener;

    public CheckContentPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.pref_checking_content_view);
        setSelectable(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row's root view must be a LinearLayout; refreshCustomView fills it.
        customViewContainer = (LinearLayout) holder.itemView;

        // Posted so that the refresh runs after binding has finished.
        customViewContainer.post(this::refreshCustomView);
    }

    public void setCheckData(CheckCategoryManager categoryManager, CheckDataProvider checkDataProvider) {
        this.categoryManager = categoryManager;
        this.checkDataProvider = checkDataProvider;
        notifyChanged();
    }

    private void refreshCustomView() {
        // Nothing happens until setCheckData has supplied both objects.
        if(categoryManager == null|| checkDataProvider == null) return;
        int currentCategoryIndex = categoryManager.getCurrentCategoryIndex();
        CheckCategoryData checkData = checkDataProvider.getCheckData(currentCategoryIndex);
        if (checkData == null) {
            Log.e(TAG, "refreshCustomView failed! checkData is null!");
            return;
        }
        // The old view is removed first, so a category with no class names, or with none that can
        // be built, leaves the row empty.
        if(customViewContainer!=null){
            customViewContainer.removeAllViews();
        }
        // 创建空间要定制的自定义View，可以根据配置生成1个或多个
        if (checkData.customViewClassNames == null || checkData.customViewClassNames.size() <= 0) return;
        ArrayList<BaseCustomView> baseCustomViews = new ArrayList<>();
        for (String className : checkData.customViewClassNames) {
            BaseCustomView baseCustomView = null;
            try {
                // Each class needs a public constructor that takes only a Context and must extend
                // BaseCustomView. Any failure, including a failed cast, is logged and that name is
                // skipped.
                baseCustomView = (BaseCustomView) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "customView create failed: " + className + " e=" + e.toString());
            }
            if(baseCustomView!=null){
                baseCustomViews.add(baseCustomView);
            }
        }
        if (baseCustomViews.size() == 0) {
            Log.e(TAG, "category " + checkData.categoryName + " create customView failed");
            return;
        }
        // Every configured class is built, but only the first success is shown. For [A, B], if A
        // fails then B is used, and if both succeed then B is dropped.
        if (baseCustomViews.size() > 1) {
            Log.w(TAG, "category " + checkData.categoryName + " has " + baseCustomViews.size() + " custView, just use first");
        }
        // 当前这里只需要一个CustomView，所以取第一个
        if (customViewContainer != null) {
            BaseCustomView baseCustomView = baseCustomViews.get(0);
            customViewContainer.addView(baseCustomView);
            customViewListener.onCustomViewCreated(baseCustomView);
        }
    }

    public void setCustomViewListener(CustomViewListener customViewListener) {
        this.customViewListener = customViewListener;
    }

    interface CustomViewListener {
        void onCustomViewCreated(BaseCustomView baseCustomView);
    }
}

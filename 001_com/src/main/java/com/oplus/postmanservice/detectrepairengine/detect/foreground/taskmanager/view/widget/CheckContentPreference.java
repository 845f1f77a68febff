/*
 * Shows one custom check view for the active category inside the row's LinearLayout, built from
 * that category's item keys. setManagers stores the category manager and data holder and calls
 * notifyChanged. The rebind that follows runs onBindViewHolder, which captures the row's root
 * layout and posts refreshCustomView. refreshCustomView reuses the current child when its class
 * name matches a key. Otherwise it creates views by reflection, or a fold hint for an interactive
 * item on a closed foldable, attaches the first one and reports it to the bind listener. Custom
 * views send manual-check data back through updateCheckData to the category manager.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detectrepairengine.R;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckDataHolder;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data.CompleteCheckData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class CheckContentPreference extends COUIPreference {

    public Context context;
    public CheckCategoryManager categoryManager;
    public CheckDataHolder dataHolder;
    /**
     * Root of the bound row, assigned in onBindViewHolder; it is null until the first bind, so
     * refreshCustomView checks it before changing children.
     */
    public LinearLayout container;
    /**
     * Receives the custom view attached at the top; it must be set before a refresh attaches a
     * view, because refreshCustomView calls it without checking for null.
     */
    public OnBindViewListener bindViewListener;

    public CheckContentPreference(Context context) {
        super(context);
        this.context = context;
        this.setLayoutResource(R.layout.pref_checking_content_view);
        this.setSelectable(false);
    }

    /**
     * Does nothing until setManagers has supplied both the category manager and the data holder.
     */
    public final void refreshCustomView() {
        if (categoryManager == null || dataHolder == null) {
            return;
        }

        // Data is looked up by the manager's current parent index, so each refresh reflects
        // whichever category is active at that moment.
        int categoryIndex = categoryManager.getCurrentParentIndex();
        CompleteCheckData checkData = dataHolder.getCheckDataAt(categoryIndex);
        if (checkData == null) {
            Log.e("CheckContentPreference", "refreshCustomView failed! checkData is null!");
            return;
        }

        CheckItem curCheckItem = categoryManager.getCurrentCheckItem();
        // A category with no custom-view keys leaves the container empty, except for an
        // interactive item on a foldable whose screen is closed, which gets only the fold hint.
        if (checkData.itemKeys == null || checkData.itemKeys.isEmpty()) {
            if (container != null) {
                container.removeAllViews();
            }
            if (FoldScreenUtil.isFoldScreen(context) && curCheckItem != null && curCheckItem.isInteractive()
                    && !FoldScreenUtil.isFoldOpen(context)) {
                Log.d("CheckContentPreference", "is FoldItem, add FoldDeviceHintCusView");
                BaseCustomView hintCusView = new FoldDeviceHintCusView(getContext());
                container.addView(hintCusView);
            }
            return;
        }

        BaseCustomView cusView = null;
        // An already attached custom view is kept for reuse below, so repeated binds can update it
        // in place instead of rebuilding it.
        if (container != null && container.getChildCount() > 0 && container.getChildAt(0) instanceof BaseCustomView) {
            cusView = (BaseCustomView) container.getChildAt(0);
        }

        // 仅展示创建成功的第一个自定义视图
        ArrayList<BaseCustomView> cusViewList = new ArrayList<>();
        for (String key : checkData.itemKeys) {
            if (cusView != null) {
                ManuCheckData manuCheckData = dataHolder.getManuCheckData();
                // Keys are fully qualified class names: a key equal to the existing child's class
                // name, with non-null manual data, updates that child and returns without touching
                // the container.
                if (key.equals(cusView.getClass().getName()) && manuCheckData != null) {
                    cusView.update(manuCheckData);
                    return;
                }
            }

            // No reuse happened, so the container is cleared on each key; only the view added
            // after the loop remains.
            if (container != null) {
                container.removeAllViews();
            }
            // 折叠屏未展开时，用折叠提示视图代替自定义视图
            if (FoldScreenUtil.isFoldScreen(context) && curCheckItem != null && curCheckItem.isInteractive()
                    && !FoldScreenUtil.isFoldOpen(context)) {
                Log.d("CheckContentPreference", "have cusView, add FoldDeviceHintCusView");
                cusView = new FoldDeviceHintCusView(getContext());
                cusViewList.add(cusView);
                continue;
            }
            // Reset so that a failed creation leaves null and drops this key, instead of keeping
            // the previous iteration's view.
            cusView = null;
            try {
                // The key must name a BaseCustomView subclass with a public constructor taking
                // only a Context; the reflection failures listed below are logged and the key is
                // skipped.
                Class<?> cusViewClz = Class.forName(key);
                Constructor<?> constructor = cusViewClz.getConstructor(Context.class);
                cusView = (BaseCustomView) constructor.newInstance(getContext());
            } catch (NoSuchMethodException | NoClassDefFoundError |IllegalAccessException |
                     InstantiationException | InvocationTargetException | ClassNotFoundException e) {
                Log.e("CheckContentPreference", "customView create failed: " + key + " e=" + e);
            }

            if (cusView != null) {
                if (curCheckItem != null) {
                    // Results go straight to the current item's callback, while manual data comes
                    // back through updateCheckData.
                    cusView.setResultCallback(curCheckItem.getResultCallback());
                }
                cusView.setOperation(this::updateCheckData);
                cusViewList.add(cusView);
            }
        }
        // Reached when every key failed to produce a view.
        if (cusViewList.size() == 0) {
            Log.e("CheckContentPreference", "category " + checkData.categoryKey + " create customView failed");
            return;
        }
        if (cusViewList.size() > 1) {
            Log.w("CheckContentPreference", "category " + checkData.categoryKey + " has " + cusViewList.size()
                    + " custView, just use first");
        }
        if (container != null) {
            // Index 0 holds the view from the earliest key that produced one.
            BaseCustomView topCustomView = cusViewList.get(0);
            container.addView(topCustomView);
            bindViewListener.onViewBound(topCustomView);
        }
    }

    /**
     * Requires setManagers to have run first; it forwards data from a custom view to the category
     * manager.
     */
    public final void updateCheckData(ManuCheckData data) {
        categoryManager.updateCheck(data);
    }

    public void setManagers(CheckCategoryManager categoryManager, CheckDataHolder dataHolder) {
        this.categoryManager = categoryManager;
        this.dataHolder = dataHolder;
        // notifyChanged triggers a rebind, which posts refreshCustomView with the new managers.
        this.notifyChanged();
    }

    public void setBindViewListener(OnBindViewListener listener) {
        bindViewListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout's root must be a LinearLayout, because it becomes the container for custom
        // views.
        container = (LinearLayout) holder.itemView;
        // Posted so the refresh runs after the current bind pass has finished.
        this.container.post(this::refreshCustomView);
    }

    public interface OnBindViewListener {
        void onViewBound(BaseCustomView topCustomView);
    }
}

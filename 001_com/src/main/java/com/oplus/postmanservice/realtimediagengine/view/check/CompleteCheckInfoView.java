/*
 * A header card for a check category. It shows an icon, title, progress summary and one of two
 * indeterminate spinners, plus a skip button that forwards clicks to an OnSkipListener.
 * bindCategory fills it from CheckCategoryData, and the setters can also be called one by one.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.oplus.postmanservice.realtimediagengine.ResourceIds;
import com.oplus.postmanservice.utils.StringUtil;

public class CompleteCheckInfoView extends RelativeLayout {

    private ImageView iconView;
    private ProgressBar progressBar;
    private ProgressBar manuProgressBar;
    private TextView titleView;
    private TextView summaryView;
    private TextView skipView;
    private OnSkipListener skipListener;

    public CompleteCheckInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteCheckInfoView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Inflates the layout into this view and tints both spinners with the theme's
     * couiColorPrimary. The skip listener is read at click time, so it can be set after
     * construction; until then a click does nothing.
     */
    public CompleteCheckInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundResource(ResourceIds.Drawable.color_group_list_selector_item);
        LayoutInflater.from(context).inflate(ResourceIds.CheckLayout.pref_check_cat_info_layout, this);
        iconView = findViewById(ResourceIds.Id.check_cat_icon);
        progressBar = findViewById(ResourceIds.Id.loading_progress);
        progressBar.setIndeterminateDrawable(COUITintUtil.tintDrawable(progressBar.getIndeterminateDrawable(),
                COUIContextUtil.getAttrColor(context, ResourceIds.Attr.couiColorPrimary)));
        manuProgressBar = findViewById(ResourceIds.Id.loading_progress_manu);
        manuProgressBar.setIndeterminateDrawable(COUITintUtil.tintDrawable(manuProgressBar.getIndeterminateDrawable(),
                COUIContextUtil.getAttrColor(context, ResourceIds.Attr.couiColorPrimary)));
        titleView = findViewById(ResourceIds.Id.check_cat_title);
        summaryView = findViewById(ResourceIds.Id.check_cat_summary);
        skipView = findViewById(ResourceIds.Id.check_cat_skip);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (skipListener != null) {
                    skipListener.onSkip();
                }
            }
        });
    }

    public void setCheckCatIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setCheckCatTitle(String title) {
        titleView.setText(title);
    }

    public void setCheckCatSummary(String summary) {
        summaryView.setText(summary);
    }

    public void setOnClickJumpListener(OnSkipListener listener) {
        skipListener = listener;
    }

    /**
     * Type 0 shows the standard spinner and hides the manual one; any other value does the
     * reverse, so at most one is visible.
     */
    public void setCheckProgressBar(int progressType) {
        if (progressType == 0) {
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
            if (manuProgressBar != null) {
                manuProgressBar.setVisibility(GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
            }
            if (manuProgressBar != null) {
                manuProgressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Bind the category data to the complete check info view
     * @param categoryData category data
     * @param currentItemIndex currentItemIndex
     */
    public void bindCategory(@Nullable CheckCategoryData categoryData, int currentItemIndex) {
        if (categoryData == null) {
            return;
        }
        // A zero icon, empty title or non-positive counts leave whatever an earlier bind put
        // there.
        if (categoryData.iconRes != 0) {
            setCheckCatIcon(categoryData.iconRes);
        }
        if (!TextUtils.isEmpty(categoryData.titleKey)) {
            String title = StringUtil.parseStringName(getContext(), categoryData.titleKey);
            setCheckCatTitle(title);
        }
        // The summary is formatted only when both counts are positive, e.g. 3 and 10 become the
        // two parameters of complete_check_summary.
        if (categoryData.checkedCount > 0 && categoryData.totalCount > 0) {
            setCheckCatSummary(StringUtil.getStringFromResId(getContext(), new StringUtil.StringBean()
                    .setResId(ResourceIds.StringResources.complete_check_summary)
                    .setParams(categoryData.checkedCount, categoryData.totalCount)));
        }
        if (categoryData.checkItems != null && categoryData.checkItems.size() != 0) {
            CheckCategoryData.CheckItemData item;
            // An index past the end falls back to the first item, e.g. 2 items with index 5 uses
            // item 0.
            if (categoryData.checkItems.size() > currentItemIndex) {
                item = categoryData.checkItems.get(currentItemIndex);
            } else {
                item = categoryData.checkItems.get(0);
            }
            setCheckProgressBar(item.progress);
        } else if (categoryData.manuItems != null && categoryData.manuItems.size() != 0) {
            setCheckProgressBar(1);
        }
    }

    /**
     * Called when the skip button is clicked.
     */
    interface OnSkipListener {
        void onSkip();
    }
}

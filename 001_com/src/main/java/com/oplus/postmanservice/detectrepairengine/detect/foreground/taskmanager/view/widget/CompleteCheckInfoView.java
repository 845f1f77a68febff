/*
 * Header view for a check category. The constructor inflates its layout into this view, then finds
 * the icon, title, summary, skip button and two indeterminate progress bars, and sets both bars'
 * drawables using the theme primary colour. bind maps a CompleteCheckData onto these children.
 * setCheckProgressBar switches between the two bars. Skip clicks go to the IOnClickSkipListener
 * set through setOnClickJumpListener.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.button.SingleButtonWrap;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.StringUtil;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data.CompleteCheckData;
import com.oplus.postmanservice.detectrepairinterface.R;

public class CompleteCheckInfoView extends RelativeLayout {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView summaryView;
    public final COUIButton skipButton;
    public final ProgressBar progressBar;
    public final ProgressBar manuProgressBar;
    public IOnClickSkipListener clickSkipListener;

    public CompleteCheckInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteCheckInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CompleteCheckInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundResource(R.drawable.color_group_list_selector_item);
        LayoutInflater.from(context)
                .inflate(com.oplus.postmanservice.detectrepairengine.R.layout.pref_check_cat_info_layout, this);

        iconView = findViewById(com.oplus.postmanservice.detectrepairengine.R.id.check_cat_icon);

        progressBar = findViewById(com.oplus.postmanservice.detectrepairengine.R.id.loading_progress);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // The context must be a ContextThemeWrapper for the theme primary colour to be read.
        progressBar.setIndeterminateDrawable(COUITintUtil.b(drawable, PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) context,
                com.support.appcompat.R.attr.couiColorPrimary)));

        manuProgressBar = findViewById(com.oplus.postmanservice.detectrepairengine.R.id.loading_progress_manu);
        manuProgressBar.setIndeterminateDrawable(COUITintUtil.b(manuProgressBar.getIndeterminateDrawable(), PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) context,
                com.support.appcompat.R.attr.couiColorPrimary)));

        titleView = findViewById(com.oplus.postmanservice.detectrepairengine.R.id.check_cat_title);
        summaryView = findViewById(com.oplus.postmanservice.detectrepairengine.R.id.check_cat_summary);

        skipButton = findViewById(com.oplus.postmanservice.detectrepairengine.R.id.check_cat_skip);
        new SingleButtonWrap(skipButton, 2);
        skipButton.setOnClickListener(this::onSkipClicked);
    }

    /**
     * Each part changes only when its field has a value; otherwise the view keeps its current
     * content. A null checkData changes nothing.
     */
    public void bind(CompleteCheckData checkData, int checkItemIndex) {
        if (checkData == null) {
            return;
        }

        // The skip button is shown and usable only for a completed category.
        setSkipButton(checkData.completed);
        if (checkData.categoryIndex != 0) {
            // categoryIndex is passed on as a drawable resource id, and 0 means no icon change.
            setCheckCatIcon(checkData.categoryIndex);
        }
        if (!TextUtils.isEmpty(checkData.categoryName)) {
            setCheckCatTitle(StringUtil.parseStringName(getContext(), checkData.categoryName));
        }
        // The summary is formatted from checkStatus and resultCode only when both are positive.
        if (checkData.checkStatus > 0 && checkData.resultCode > 0) {
            setCheckCatSummary(StringUtil.getStringFromResId(getContext(),
                    new StringUtil.StringBean()
                            .setResId(com.oplus.postmanservice.detectrepairengine.R.string.complete_check_summary)
                            .setParams(checkData.checkStatus, checkData.resultCode)));
        }
        // 有检测项数据时按当前检测项选择进度条
        if (checkData.checkItemDataList != null && checkData.checkItemDataList.size() != 0) {
            CompleteCheckData.CheckItemData itemData;
            // An out-of-range index falls back to the first item: with 3 items, index 5 uses item
            // 0. That item's itemIndex then selects the bar.
            if (checkData.checkItemDataList.size() > checkItemIndex) {
                itemData = checkData.checkItemDataList.get(checkItemIndex);
            } else {
                itemData = checkData.checkItemDataList.get(0);
            }
            setCheckProgressBar(itemData.itemIndex);
        } else {
            // 仅有自定义视图键时显示手动检测进度条
            if (checkData.itemKeys != null && checkData.itemKeys.size() != 0) {
                // Any nonzero value selects the manual bar; when both lists are empty the bars are
                // left unchanged.
                setCheckProgressBar(1);
            }
        }
    }

    /**
     * Clicks are ignored until a listener has been set.
     */
    public final void onSkipClicked(View v) {
        if (clickSkipListener != null) {
            clickSkipListener.onSkipClick();
        }
    }

    public void setCheckCatIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setCheckCatSummary(String summary) {
        summaryView.setText(summary);
    }

    public void setCheckCatTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Afterwards exactly one bar is visible: 0 shows the plain bar, and any other value shows the
     * manual bar.
     */
    public void setCheckProgressBar(int itemIndex) {
        if (itemIndex == 0) {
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

    public void setOnClickJumpListener(IOnClickSkipListener clickSkipListener) {
        this.clickSkipListener = clickSkipListener;
    }

    public void setSkipButton(boolean isFinished) {
        // Visibility, clickability and enabled state all follow the same flag, so a hidden button
        // cannot be triggered.
        skipButton.setVisibility(isFinished ? VISIBLE : GONE);
        skipButton.setClickable(isFinished);
        skipButton.setEnabled(isFinished);
    }

    public interface IOnClickSkipListener {
        void onSkipClick();
    }
}

/*
 * Shows a loading animation while a check runs, then a result icon, and keeps the shown code in
 * lastResult so a rebind can restore it. reset returns the row to the loading state. setResult
 * sets the summary and hides the animation, and showResult reveals the icon. The icon changes only
 * while there is no result yet or the previous result was normal, so an error icon stays until
 * reset. Each bind looks up both child views again.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.progressbar.COUILottieLoadingView;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.R;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

/**
 * 检测等待的动效控件，与检测结果的展示控件
 */
public class CheckLoadingPreference extends COUIPreference {

    /**
     * The only code that gets the theme-coloured normal icon; any other accepted code gets the
     * error icon.
     */
    public static final String NORMAL_CODE = DiagnosisResult.NORMAL.getCode();
    public COUILottieLoadingView lottieLoadingView;
    public ImageView resultImageView;
    public Context context;

    /**
     * Code currently shown; an empty value means no result yet.
     */
    public String lastResult;

    public CheckLoadingPreference(Context context) {
        this(context, null);
    }

    public CheckLoadingPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkLoadingPreferenceStyle);
    }

    public CheckLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        int resourceId;
        if (FoldScreenUtil.isFoldScreen(context)) {
            resourceId = com.oplus.postmanservice.detectrepairengine.R.layout.pref_checking_loading_view_fold;
        } else {
            resourceId = com.oplus.postmanservice.detectrepairengine.R.layout.pref_checking_loading_view;
        }
        setLayoutResource(resourceId);
        setSummary("");
        f(false);
    }

    /**
     * Clears the key, summary and stored result. If the views are already bound it shows the
     * spinner at once; otherwise the next bind shows it because lastResult is empty.
     */
    public void reset() {
        setKey("");
        if (lottieLoadingView != null) {
            lottieLoadingView.setVisibility(View.VISIBLE);
        }
        if (resultImageView != null) {
            resultImageView.setVisibility(View.GONE);
        }
        setSummary("");
        lastResult = "";
    }

    /**
     * Sets the text only: the icon is not revealed and lastResult is unchanged. The animation is
     * rewound to progress 0 so it starts from the beginning when shown again.
     */
    public void setResult(String result) {
        setSummary(result);
        if (lottieLoadingView != null) {
            lottieLoadingView.setVisibility(View.GONE);
            EffectiveAnimationView loadingView = lottieLoadingView.getLoadingView();
            if (loadingView != null) {
                loadingView.setProgress(0.0f);
            }
        }
    }

    /**
     * The icon is made visible even when its image is not updated. Example: from empty, NORMAL
     * shows the normal icon, then X shows the error icon, and a later NORMAL is ignored so the
     * error icon stays.
     */
    public void showResult(String resultCode) {
        if (resultImageView != null) {
            resultImageView.setVisibility(View.VISIBLE);

            // 仅在尚无结果或此前结果正常时更新图标.
            if (TextUtils.isEmpty(lastResult) || TextUtils.equals(lastResult, NORMAL_CODE)) {
                lastResult = resultCode;
                if (TextUtils.equals(resultCode, NORMAL_CODE)) {
                    // 正常状态，需要跟随主题色.
                    Drawable normalSrc = ContextCompat.getDrawable(context,
                            com.oplus.postmanservice.detectrepairengine.R.drawable.ic_check_result_normal);
                    // The theme primary colour is read from the context, which must be a
                    // ContextThemeWrapper.
                    Drawable normalIcon = COUITintUtil.b(normalSrc,
                            PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) context,
                                    com.support.appcompat.R.attr.couiColorPrimary));
                    resultImageView.setImageDrawable(normalIcon);
                } else {
                    // 异常状态使用固定图标.
                    resultImageView.setImageResource(
                            com.oplus.postmanservice.detectrepairengine.R.drawable.ic_check_result_error);
                }
            }
        }

        if (lottieLoadingView != null) {
            lottieLoadingView.setVisibility(View.GONE);
            EffectiveAnimationView loadingView = lottieLoadingView.getLoadingView();
            if (loadingView != null) {
                loadingView.setProgress(0.0f);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (FoldScreenUtil.isFoldScreen(context)) {
            int endMargin = 0;
            if (FoldScreenUtil.isFoldOpen(context)) {
                endMargin = (int) context.getResources()
                        .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
            }
            holder.itemView.setPadding(endMargin, 0, endMargin, 0);
        }
        // Looked up on every bind because a recycled holder may hold a different view instance.
        lottieLoadingView = (COUILottieLoadingView) holder.itemView.findViewById(R.id.result_process_view);
        resultImageView = (ImageView) holder.itemView.findViewById(R.id.color_loading_result);
        // A fresh or recycled view shows this row's stored result again, or the spinner while it
        // has none.
        String result = lastResult;
        if (TextUtils.isEmpty(result)) {
            if (lottieLoadingView != null) {
                lottieLoadingView.setVisibility(View.VISIBLE);
            }
            if (resultImageView != null) {
                resultImageView.setVisibility(View.GONE);
            }
        } else {
            // Cleared first so showResult's guard lets the stored code redraw the icon; showResult
            // then sets lastResult back to that code.
            lastResult = "";
            showResult(result);
        }
    }
}

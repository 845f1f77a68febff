/*
 * Preference row that shows a spinner while a check runs, then a normal or an error icon.
 * setResult records the result code and picks the icon, and keeps an error once one is shown. A
 * rebind redraws the stored result, and reset returns the row to the spinner state so it can be
 * reused.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;

public class CheckLoadingPreference extends COUIPreference {
    /**
     * This code selects the normal icon; any other non-empty code selects the error icon.
     */
    public static final String NORMAL_RESULT_CODE = DiagnosisResult.NORMAL.getCode();

    Context context;
    /**
     * Views from the most recent bind; null before the first bind.
     */
    View progressView;
    ImageView resultImage;
    private String resultCode;

    public CheckLoadingPreference(@NonNull Context context) {
        this(context, null);
    }

    public CheckLoadingPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.checkLoadingPreferenceStyle);
    }

    public CheckLoadingPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckLoadingPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource((FoldScreenUtil.isFoldScreen(context)) ? R.layout.pref_checking_loading_view_fold : R.layout.pref_checking_loading_view);
        setSummary("");
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (FoldScreenUtil.isFoldScreen(context)) {
            int padding = FoldScreenUtil.isFoldOpen(context) ? (int) context.getResources().getDimension(R.dimen.result_info_small_text_margin_end) : 0;
            holder.itemView.setPadding(padding, 0, padding, 0);
        }
        progressView = holder.itemView.findViewById(R.id.color_loading_progress);
        resultImage = (ImageView) holder.itemView.findViewById(R.id.color_loading_result);
        // A fresh or recycled view shows this row's stored result again, or the spinner while it
        // has none.
        String result = resultCode;
        if (TextUtils.isEmpty(result)) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            if (resultImage != null) {
                resultImage.setVisibility(View.GONE);
            }
        } else {
            // Cleared first because setResult accepts a new code only when the stored one is empty
            // or normal. For example, a stored "E" is cleared, passes that check, and is stored
            // and drawn again.
            resultCode = "";
            setResult(result);
        }
    }

    public void setResult(String result) {
        if (resultImage != null) {
            resultImage.setVisibility(View.VISIBLE);

            // 只要是正常或者之前没结果就可以设置新值
            if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, NORMAL_RESULT_CODE)) {
                this.resultCode = result;
                resultImage.setImageResource(TextUtils.equals(result, NORMAL_RESULT_CODE) ? R.drawable.ic_check_result_normal : R.drawable.ic_check_result_error);
            }
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message and stops the spinner, but leaves the result icon and the stored code
     * unchanged.
     */
    public void setErrorSummary(String errorMsg) {
        setSummary(errorMsg);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the key, the summary and the code lets the row take a fresh result; the spinner
     * shows again and the icon is hidden.
     */
    public void reset() {
        setKey("");
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (resultImage != null) {
            resultImage.setVisibility(View.GONE);
        }
        setSummary("");
        resultCode = "";
    }
}

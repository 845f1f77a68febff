/*
 * Preference row showing a hint text, with its own layout for fold screens and tablets.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;

public class CheckHintPreference extends COUIPreference {
    private CharSequence hintText;
    private Context context;

    public CheckHintPreference(Context context) {
        super(context);
        // The choice is made once, so a later fold or unfold does not change this instance's
        // layout.
        setLayoutResource((FoldScreenUtil.isFoldScreen(context) || JudgeUtils.isTablet()) ? R.layout.pref_checking_hint_view_fold : R.layout.pref_checking_hint_view);
        this.context = context;
        setSelectable(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Padding is adjusted only on fold screens, not on tablets: the dimen value while open, 0
        // while folded.
        if (FoldScreenUtil.isFoldScreen(context)) {
            int padding = FoldScreenUtil.isFoldOpen(context) ? (int) context.getResources().getDimension(R.dimen.result_info_small_text_margin_end) : 0;
            holder.itemView.setPadding(padding, 0, padding, 0);
        }
        ((TextView) holder.findViewById(R.id.hint)).setText(hintText);
    }

    /**
     * Stores the text without calling notifyChanged, so the text appears on the next bind. The
     * layout must contain a TextView with the id hint.
     */
    public void setHintText(CharSequence hint) {
        this.hintText = hint;
    }
}

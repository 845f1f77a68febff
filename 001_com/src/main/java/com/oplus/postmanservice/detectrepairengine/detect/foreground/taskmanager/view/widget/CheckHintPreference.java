/*
 * Shows a single hint text in a row. The constructor picks the layout once, using the fold variant
 * on foldables and tablets. Each bind sets the text, and on foldables it also sets side padding
 * according to whether the screen is open.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.detectrepairengine.R;

public class CheckHintPreference extends COUIPreference {

    public final Context context;
    public CharSequence hint;

    public CheckHintPreference(Context context) {
        super(context);
        int layoutId;
        if (FoldScreenUtil.isFoldScreen(context) || JudgeUtils.isTablet()) {
            layoutId = R.layout.pref_checking_hint_view_fold;
        } else {
            layoutId = R.layout.pref_checking_hint_view;
        }
        setLayoutResource(layoutId);
        this.context = context;
        this.setSelectable(false);
    }

    /**
     * Does not call notifyChanged, so new text shows only on the next bind.
     */
    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Only foldables change padding: 0 on both sides when folded, the end-margin dimension
        // when open, with top and bottom set to 0.
        if (FoldScreenUtil.isFoldScreen(context)) {
            int endMargin = 0;
            if (FoldScreenUtil.isFoldOpen(context)) {
                endMargin = (int) context.getResources()
                        .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
            }
            holder.itemView.setPadding(endMargin, 0, endMargin, 0);
        }
        // The chosen layout must contain a TextView with the id hint.
        TextView text = (TextView) holder.findViewById(R.id.hint);
        text.setText(hint);
    }
}

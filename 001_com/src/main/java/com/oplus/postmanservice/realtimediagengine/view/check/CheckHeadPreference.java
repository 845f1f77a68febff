/*
 * Preference row that shows the check progress and the category header in a CompleteCheckInfoView.
 * The setters store values and call notifyChanged, and each bind pushes those values into the
 * view. After layout it records the row's height plus margins in DisplayUtil, and
 * BaseCustomView.onMeasure subtracts that height on fold screens.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;

import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.utils.DisplayUtil;

public class CheckHeadPreference extends COUIPreference {
    private CompleteCheckInfoView infoView;
    private int checkProgress = 0;
    private CheckCategoryData headListener;
    private int categoryIndex;
    private CompleteCheckInfoView.OnSkipListener clickJumpListener;
    private Context context;

    public CheckHeadPreference(Context context) {
        super(context);
        this.context = context;
        setLayoutResource(R.layout.pref_checking_head_view);
        setSelectable(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout's root must be a CompleteCheckInfoView. Progress is applied again on every
        // bind.
        infoView = (CompleteCheckInfoView) holder.itemView;
        infoView.setCheckProgressBar(checkProgress);
        if (FoldScreenUtil.isFoldScreen(context)) {
            // Side padding applies only on fold screens: the dimen value while the device is open,
            // 0 while it is folded.
            int padding = FoldScreenUtil.isFoldOpen(context) ? (int) context.getResources().getDimension(R.dimen.result_info_small_text_margin_end) : 0;
            infoView.setPadding(padding, 0, padding, 0);
        }
        // The category data and the skip listener are bound only after setHeadData has supplied
        // non-null category data.
        if (headListener != null) {
            infoView.bindCategory(headListener, categoryIndex);
            infoView.setOnClickJumpListener(clickJumpListener);
        }
        infoView.post(this::updateHeadInfoHeight);
    }

    private void updateHeadInfoHeight() {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) infoView.getLayoutParams();
        // Posted so that the height is read after layout. For example, 240 px plus margins of 16
        // and 16 stores 272.
        int margins = layoutParams.topMargin + layoutParams.bottomMargin;
        DisplayUtil.INSTANCE.setHeadInfoHeight(infoView.getHeight() + margins);
    }

    public void setCheckProgress(int checkProgress) {
        this.checkProgress = checkProgress;
        notifyChanged();
    }

    public void setHeadData(CheckCategoryData headListener, int categoryIndex, CompleteCheckInfoView.OnSkipListener clickJumpListener) {
        this.headListener = headListener;
        this.categoryIndex = categoryIndex;
        this.clickJumpListener = clickJumpListener;
        notifyChanged();
    }
}

/*
 * Header row for a check category. It holds the category data, the current item position and a
 * progress flag, and pushes them into a CompleteCheckInfoView on each bind. Each setter stores its
 * value and calls notifyChanged so the list rebinds. onBindViewHolder applies padding for
 * foldable, phone and tablet layouts, binds the data and the skip listener, then posts
 * updateHeight to record the header's measured height in DisplayUtil.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;

import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.detect.realtime.widget.DisplayUtil;
import com.oplus.postmanservice.detectrepairengine.R;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data.CompleteCheckData;

/**
 * 检测的类别相关信息
 */
public class CheckHeadPreference extends COUIPreference {

    public Context context;
    /**
     * 0 selects the plain spinning bar; any other value selects the manual-check bar.
     */
    public int checkProgress = 0;
    public CompleteCheckData checkData;
    /**
     * Position of the current check item within the category, used to pick its entry from
     * checkItemDataList.
     */
    public int itemIndex;
    public CompleteCheckInfoView checkInfoView;
    public CompleteCheckInfoView.IOnClickSkipListener skipListener;

    public CheckHeadPreference(Context context) {
        super(context);
        this.context = context;
        setLayoutResource(R.layout.pref_checking_head_view);
        setSelectable(false);
    }

    /**
     * Needs a finished layout to read the real height, which is why it is posted; for example, a
     * height of 120 px with 8 px top and bottom margins stores 136.
     */
    public final void updateHeight() {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) checkInfoView.getLayoutParams();
        DisplayUtil.INSTANCE.setCurrentHeight(checkInfoView.getHeight() + param.topMargin + param.bottomMargin);
    }
    
    public void setData(CompleteCheckData checkData, int checkPosition, CompleteCheckInfoView.IOnClickSkipListener listener) {
        this.checkData = checkData;
        this.itemIndex = checkPosition;
        this.skipListener = listener;
        this.notifyChanged();
    }

    public void setCheckProgress(int checkProgress) {
        this.checkProgress = checkProgress;
        this.notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        checkInfoView = (CompleteCheckInfoView) holder.itemView;
        // Applied before bind, which overrides it with the current item's own progress whenever
        // checkData has item entries.
        checkInfoView.setCheckProgressBar(checkProgress);
        // 配置手机上相邻标题的间距
        int topMarginDp = (int) context.getResources()
                .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.empty_margin_top);
        // On a foldable, side padding is replaced and bottom padding dropped: 0 on both sides when
        // folded, the end-margin dimension on both sides when open.
        if (FoldScreenUtil.isFoldScreen(context)) {
            int endMargin = 0;
            if (FoldScreenUtil.isFoldOpen(context)) {
                endMargin = (int) context.getResources()
                        .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
            }
            checkInfoView.setPadding(endMargin, topMarginDp, endMargin, 0);
        } else {
            checkInfoView.setPadding(checkInfoView.getPaddingLeft(), topMarginDp, checkInfoView.getPaddingRight(), checkInfoView.getPaddingBottom());
        }
        // 配置pad上相邻标题的间距
        if (JudgeUtils.isTablet()) {
            int tabletPaddingTop = (int) context.getResources()
                    .getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.check_cat_info_tablet_padding_top);
            checkInfoView.setPadding(0, tabletPaddingTop, 0, 0);
        }
        // Without data the view keeps whatever it last displayed.
        if (checkData != null) {
            checkInfoView.bind(checkData, itemIndex);
            checkInfoView.setOnClickJumpListener(skipListener);
        }
        checkInfoView.post(this::updateHeight);
    }
}

/*
 * Custom check view for the vibration test. It inflates the audio-style layout, using the fold
 * variant on fold screens, relabels the inherited negative and positive views, and sets up a
 * progress button. Tapping the button sends a ManuCheckData with vibrate_action 0 to
 * CheckCategoryManager.updateCheck. Type 1 messages that come back through update then drive the
 * button's ring and enabled state.
 */
package com.oplus.postmanservice.realtimediagengine.vibration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.realtimediagengine.sensor.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;

import java.util.HashMap;

public class VibrateCustomView extends BaseCustomView {
    RoundProgressButton progressButton;

    public VibrateCustomView(Context context) {
        this(context, null);
    }

    public VibrateCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VibrateCustomView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VibrateCustomView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected View initCustomView(View originalView) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        int resId = FoldScreenUtil.isFoldScreen(mContext)
                ? ResourceIds.layout.manu_custom_audio_view_fold
                : ResourceIds.layout.manu_custom_audio_view;
        View rootContainer = layoutInflater.inflate(resId,
                this, false);
        // The label views come from BaseCustomView and may be null, so each one is checked before
        // setting its text.
        if (mNegativeView != null) {
            mNegativeView.setText(ResourceIds.string.vibrate_negative);
        }
        if (mPositiveView != null) {
            mPositiveView.setText(ResourceIds.string.vibrate_positive);
        }

        progressButton = (RoundProgressButton) rootContainer.findViewById(ResourceIds.id.iv_button);
        progressButton.setImage(ResourceIds.drawable.ic_player);
        progressButton.setBackgroundDrawable(ResourceIds.drawable.vibrate_bg);
        FoldScreenUtil.setFoldImgHeight(getContext(), progressButton);
        progressButton.setForceDarkAllowed(false);
        progressButton.setDescription(mContext.getString(ResourceIds.string.talkback_vibrate_btn_description));
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only extras are filled in and the type field keeps its default.
                // VibrateItem.onUpdateCheck reads vibrate_action, and the value 0 there starts
                // vibration.
                ManuCheckData data = new ManuCheckData();
                data.extras = new HashMap<>();
                data.extras.put("vibrate_action", 0);
                CheckCategoryManager.getInstance(mContext.getApplicationContext()).updateCheck(data);
            }
        });

        // The title may be absent from the chosen layout, so it is null-checked.
        TextView tvVibrateTitle = rootContainer.findViewById(ResourceIds.id.tv_title);
        if (tvVibrateTitle != null) {
            tvVibrateTitle.setText(ResourceIds.string.vibrate_top_title);
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // On fold screens the title gets equal horizontal padding on both sides: zero when
                // folded and the end-margin dimension when open.
                int foldMargin = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    foldMargin = (int) mContext.getResources().getDimension(
                            ResourceIds.dimen.result_info_small_text_margin_end);
                }
                tvVibrateTitle.setPadding(foldMargin, 0, foldMargin, 0);

            }
        }

        return rootContainer;
    }

    @Override
    public void update(ManuCheckData checkData) {
        // Messages are ignored unless they are type 1 and carry extras.
        if(checkData == null || checkData.type != 1 || checkData.extras == null) {
            return;
        }

        // Keys are tested in the order update, start, stop, so a map holding several keys only
        // acts on the first match. An update value that is not an Integer is ignored.
        if(checkData.extras.containsKey("update_progress")) {
            Object obj = checkData.extras.get("update_progress");
            if(obj instanceof Integer && progressButton != null) {
                progressButton.updateProgress((Integer) obj);
            }
        } else if(checkData.extras.containsKey("start_progress")) {
            // Start disables the button, and stop re-enables it and empties the ring.
            progressButton.disable();
        } else if(checkData.extras.containsKey("stop_progress")) {
            progressButton.resetProgress(true);
        }
    }
}

/*
 * Builds the dialog body for a manual vibration check around a round progress button and mirrors
 * vibration progress on it. initCustomView inflates a fold or standard layout, styles the button
 * and sets its title. Tapping the button sends a ManuCheckData with code 1 and vibrate_action 0 to
 * the operation callback. update accepts only code 1 data and, by map key, sets progress, disables
 * the button or resets it; it expects initCustomView to have run first.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.realtime.widget.RoundProgressButton;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;

public class VibrateCustomView extends BaseCustomView {
    private RoundProgressButton mRoundProgressButton;

    public VibrateCustomView(Context context) {
        this(context, null);
    }

    public VibrateCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VibrateCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VibrateCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View dialogView) {
        boolean isFoldScreen = FoldScreenUtil.isFoldScreen(mContext);
        // The layouts are the audio ones; the player image and vibrate_bg background set below are
        // what make it a vibration button.
        View audioCustomView = LayoutInflater.from(mContext).inflate(
                isFoldScreen ? R.layout.manu_custom_audio_view_fold : R.layout.manu_custom_audio_view, this, false);
        mRoundProgressButton = audioCustomView.findViewById(R.id.iv_button);
        mRoundProgressButton.setImage(com.oplus.postmanservice.detectrepairinterface.R.drawable.ic_player);
        mRoundProgressButton.setBackgroundDrawable(R.drawable.vibrate_bg);
        FoldScreenUtil.setFoldImgHeight(getContext(), mRoundProgressButton);
        // Force dark is off so system dark mode does not recolor the button's drawables.
        mRoundProgressButton.setForceDarkAllowed(false);
        mRoundProgressButton.setDescription(mContext.getString(R.string.talkback_vibrate_btn_description));
        // getOperation() is called without a check, so the operation callback must be set before
        // the user can tap.
        mRoundProgressButton.setOnClickListener((view) -> {
            ManuCheckData checkData = new ManuCheckData();
            checkData.code = 1;
            HashMap data = new HashMap();
            data.put("vibrate_action", 0);
            checkData.data = data;
            getOperation().onUserOperation(checkData);
        });
        TextView topTitle = audioCustomView.findViewById(R.id.tv_title);
        if (topTitle != null) {
            topTitle.setText(R.string.vibrate_top_title);
            // When open, the title gets the small end margin as padding on both sides; when
            // folded, padding is 0.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // fold set padding in code.
                boolean isOpenFold = FoldScreenUtil.isFoldOpen(mContext);
                final float marginEnd = isOpenFold ? mContext.getResources().
                        getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end) : 0;
                topTitle.setPadding((int)marginEnd, 0, (int)marginEnd, 0);
            }
        }
        return audioCustomView;
    }

    @Override
    public void update(ManuCheckData Data) {
        if (Data != null && Data.code == 1) {
            HashMap data = Data.data;
            if (data != null) {
                // Keys are tested in order update_progress, start_progress, stop_progress and only
                // the first present is handled, e.g. a map with both start_progress and
                // stop_progress only disables the button.
                if (data.containsKey("update_progress")) {
                    Object value = data.get("update_progress");
                    // Progress is applied only for an Integer value; the other two branches act on
                    // the key alone and ignore its value.
                    if (value instanceof Integer && mRoundProgressButton != null) {
                        mRoundProgressButton.setProgress((Integer)value);
                    }
                } else if (data.containsKey("start_progress")) {
                    mRoundProgressButton.disable();
                } else if (data.containsKey("stop_progress")) {
                    mRoundProgressButton.resetProgress(true);
                }
            }
        }
    }
}

/*
 * Builds the microphone-check panel and keeps its single round button in step with messages from
 * the check logic. initCustomView inflates a fold or normal layout, shows the prompt, and wires a
 * click that disables the button and sends a ManuCheckData with code 2, type 0 and action 0 to the
 * inherited mOperation. update() then reads a map of Integer values. A change of "type" swaps the
 * button between its record and playback states, "progress" moves the ring, and "status" resets
 * it. mCurrentType is the state that decides when initButtonState runs.
 */
package com.oplus.postmanservice.multimedia.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.realtime.widget.RoundProgressButton;
import com.oplus.postmanservice.detectrepairinterface.R;
import com.oplus.postmanservice.multimedia.audio.AudioCheckUtils;

import java.util.HashMap;

public class MicrophoneCustomView extends BaseCustomView {
    private static final String TAG = "MicrophoneCustomView";
    /**
     * Last type applied to the button; initCustomView sets it to 0, and update() calls
     * initButtonState only when an incoming type differs from it.
     */
    private int mCurrentType;
    private RoundProgressButton mButton;

    public MicrophoneCustomView(Context context) {
        this(context, null);
    }

    public MicrophoneCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicrophoneCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MicrophoneCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View itemsView) {
        View view = LayoutInflater.from(mContext).inflate(FoldScreenUtil.isFoldScreen(mContext)
            ? com.oplus.postmanservice.multimedia.R.layout.audio_custom_view_fold
            : com.oplus.postmanservice.multimedia.R.layout.audio_custom_view, this, false);

        TextView title = view.findViewById(com.oplus.postmanservice.multimedia.R.id.audio_title);
        title.setText(com.oplus.postmanservice.multimedia.R.string.microphone_check_remind);
        if (FoldScreenUtil.isFoldScreen(mContext)) {
            // On a fold screen the title gets equal start and end padding from
            // result_info_small_text_margin_end only while the fold is open, and zero padding when
            // folded.
            int padding = FoldScreenUtil.isFoldOpen(mContext) ? (int) mContext.getResources()
                .getDimension(R.dimen.result_info_small_text_margin_end) : 0;
            title.setPadding(padding, 0, padding, 0);
        }

        mButton = view.findViewById(com.oplus.postmanservice.multimedia.R.id.audio_button);
        FoldScreenUtil.setFoldImgHeight(getContext(),mButton);
        mButton.setBackgroundDrawable(com.oplus.postmanservice.multimedia.R.drawable.audio_check_recorder_bg);
        mButton.setForceDarkAllowed(false);
        mButton.setDescription(mContext.getString(
            com.oplus.postmanservice.multimedia.R.string.talkback_speaker_btn_description));
        // Because this matches the microphone state set next, a type 0 update does not re-run
        // initButtonState, so this inline click listener stays in place until a type 1 update
        // arrives.
        mCurrentType = 0;
        mButton.setImage(R.drawable.ic_microphone);
        mButton.setOnClickListener(v -> {
            mButton.disable();

            ManuCheckData send = new ManuCheckData();
            send.code = 2;
            send.data = new HashMap<>();
            send.data.put("type", 0);
            send.data.put("action", 0);

            mOperation.onUserOperation(send);
        });

        // resetProgress receives true only when neither a wired headset nor Bluetooth A2DP output
        // is on; with either connected it receives false.
        boolean hasHeadset = AudioCheckUtils.isWiredHeadsetOn(mContext)
            || AudioCheckUtils.isBluetoothA2dpOn(mContext);
        mButton.resetProgress(!hasHeadset);

        return view;
    }

    /**
     * Type 0 enables the button with the microphone image and mRecordClickListener; type 1
     * disables it, shows the player image and removes the listener; any other type leaves the
     * button as it is, though update() still stores it in mCurrentType.
     */
    private void initButtonState(int type) {
        Log.d(TAG, "initButtonState, " + "type=" + type);
        switch (type) {
            case 0:
                mButton.setEnabled(true);
                mButton.setImage(R.drawable.ic_microphone);
                mButton.setOnClickListener(mRecordClickListener);
                break;
            case 1:
                mButton.setEnabled(false);
                mButton.setImage(R.drawable.ic_player);
                mButton.setOnClickListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * Installed only by initButtonState for type 0, that is, after the button has left type 0 and
     * come back; it sends the same type 0, action 0 request as the listener from initCustomView
     * and also logs mCurrentType.
     */
    private final View.OnClickListener mRecordClickListener = v -> {
        mButton.disable();

        ManuCheckData send = new ManuCheckData();
        send.code = 2;
        send.data = new HashMap<>();
        send.data.put("type", 0);
        send.data.put("action", 0);

        mOperation.onUserOperation(send);

        Log.d(TAG, "onClick, mCurrentType=" + mCurrentType);
    };

    @Override
    public void update(ManuCheckData data) {
        Object obj = data.data;
        if (obj == null) {
            Log.w(TAG, "dataMap is null");
            return;
        }

        // Unchecked cast; the "type", "status" and "progress" values read below must be Integer
        // objects or the casts throw ClassCastException.
        HashMap<String, Object> dataMap = (HashMap<String, Object>) obj;
        Object objType = dataMap.get("type");
        if (objType == null) {
            Log.w(TAG, "value of dataMap is null");
            return;
        }

        int type = (Integer) objType;
        // Example: with mCurrentType 0, an update {type=1, progress=40} switches the button to the
        // disabled player state, stores 1, then, having no "status", sets progress 40 and returns.
        if (mCurrentType != type) {
            initButtonState(type);
            mCurrentType = type;
        }

        Object objStatus = dataMap.get("status");
        if (objStatus == null) {
            Object objProgress = dataMap.get("progress");
            if (objProgress != null) {
                int progress = (Integer) objProgress;
                mButton.setProgress(progress);
            }
            return;
        }

        int status = (Integer) objStatus;
        // Status 0 calls resetProgress(true) and status 4 resetProgress(false); any other status
        // leaves the progress untouched, and a message carrying a status never applies its
        // progress.
        switch (status) {
            case 0:
                mButton.resetProgress(true);
                break;
            case 4:
                mButton.resetProgress(false);
                break;
        }
    }
}

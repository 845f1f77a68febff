/*
 * Runs a foreground headset check. startDetect records whether a wired headset is connected and
 * listens for ACTION_HEADSET_PLUG broadcasts. Each reported state is wrapped in ManuCheckData and
 * posted to a main-looper handler, which passes it to CheckCategoryManager for this category and
 * key. HeadsetCustomView shows the plugged or unplugged state, and the user's positive or negative
 * answer maps to a NORMAL or ERROR result. Pausing unregisters the receiver, and resuming replays
 * the last state and registers again until the result has been claimed.
 */
package com.oplus.postmanservice.realtimediagengine.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.utils.StaticHandler;

import java.util.HashMap;

public class HeadsetCheckItem extends RealtimeForegroundDetection {

    private static final String TAG = "HeadsetCheckItem";
    private static final String KEY = "item_headset";
    private static final String STATUS_KEY = "status";

    /**
     * Used both as the handler's message what and as ManuCheckData.code.
     */
    private static final int MSG_REPORT_RESULT = 0x01;

    /**
     * 1 when plugged, 0 when unplugged, or -1 when a broadcast lacks the state extra; it is
     * replayed on resume.
     */
    private int mHeadsetState;
    /**
     * Set by claimResult and never cleared here; once it is true, later stopDetect calls return
     * early and onResumeCheck no longer registers.
     */
    private boolean mResultPosted;
    /**
     * Keeps register and unregister paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mRegistered;

    private HeadsetHandler mHandler;
    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Missing extras give -1, which update treats like any value other than 1, as
                // unplugged.
                int state = intent.getIntExtra("state", -1);
                mHeadsetState = state;
                Log.d(TAG, "onReceive, state=" + state);
                postHeadsetState(STATUS_KEY, state);
            }
        }
    };

    public HeadsetCheckItem(Context context, String categoryKey) {
        super(context, categoryKey);
        // The main looper makes reportResult and the resulting view updates run on the UI thread.
        mHandler = new HeadsetHandler(this, Looper.getMainLooper());
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, AppResources.StringRes.cat_headset_label).build();
    }

    @Override
    protected void startDetect(String groupId) {
        // Uses the same 1/0 encoding as the broadcast state extra.
        mHeadsetState = AudioDeviceUtil.isHeadsetConnected(mContext) ? 1 : 0;
        getResultCallback();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the current
        // state to onReceive at once.
        registerReceiver();
    }

    @Override
    protected void stopDetect(String groupId) {
        // The first call only marks the result as claimed and returns; handler cleanup and
        // unregistration run only on later calls.
        if (claimResult()) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
    }

    @Override
    protected DiagnosisData onDetectComplete(int code) {
        // Mutates and returns the base class's result object rather than a copy.
        DiagnosisData result = mResult;
        // NORMAL maps to NORMAL and TIMEOUT to INTERRUPT; every other code becomes ABNORMAL.
        if (code == NORMAL) {
            result.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (code == TIMEOUT) {
            result.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            result.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }

        Log.i("onDetectComplete","ReceiverCheckItem:"+code);
        return result;
    }

    @Override
    protected void onPauseCheck() {
        // Only unregisters. onResumeCheck registers again while the check is still running.
        unregisterReceiver();
    }

    @Override
    protected void onResumeCheck() {
        super.onResumeCheck();
        // Replays the last known state so the view is refreshed after a pause, even when no
        // broadcast arrives.
        postHeadsetState(STATUS_KEY, mHeadsetState);
        if (!mResultPosted) {
            registerReceiver();
        }
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getCustomViewName() {
        return HeadsetCustomView.class.getName();
    }

    private void registerReceiver() {
        if (!mRegistered) {
            // Only broadcasters holding that permission can reach this receiver, and the null
            // scheduler delivers onReceive on the main thread.
            mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG), "oppo.permission.OPPO_COMPONENT_SAFE", null);
            mRegistered = true;
            Log.d(TAG, "registerReceiver");
        }
    }

    private void unregisterReceiver() {
        if (mRegistered) {
            mContext.unregisterReceiver(mHeadsetReceiver);
            mRegistered = false;
            Log.d(TAG, "unregisterReceiver");
        }
    }

    private void postHeadsetState(String key, int state) {
        ManuCheckData checkData = new ManuCheckData();
        checkData.code = MSG_REPORT_RESULT;
        checkData.extras = new HashMap<>();
        checkData.extras.put(key, state);
        // Drops any state still queued, so a quick plug then unplug delivers only the latest
        // state.
        mHandler.removeMessages(MSG_REPORT_RESULT);
        mHandler.obtainMessage(MSG_REPORT_RESULT, checkData).sendToTarget();
    }

    // Returns true if already claimed; otherwise claims it and returns false.
    private boolean claimResult() {
        if (mResultPosted) {
            return true;
        }

        mResultPosted = true;
        return false;
    }

    private void reportResult(Message message) {
        ManuCheckData checkData = (ManuCheckData) message.obj;
        CheckCategoryManager.getInstance(mContext).onCheckDataChanged(getCategoryKey(), KEY, checkData);
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    private static class HeadsetHandler extends StaticHandler {

        public HeadsetHandler(HeadsetCheckItem target, Looper looper) {
            super(target, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object target) {
            // Unknown message codes fall through and are ignored.
            dispatchToItem(msg, (HeadsetCheckItem) target);
        }

        protected void dispatchToItem(Message msg, HeadsetCheckItem target) {
            int code = msg.what;
            switch (code) {
                case MSG_REPORT_RESULT:
                    target.reportResult(msg);
                    break;
                default:
                    break;
            }
        }
    }

    public static class HeadsetCustomView extends BaseCustomView {

        private TextView mTitleView;
        private TextView mTipView;
        private ImageView mStateImg;

        public HeadsetCustomView(Context context) {
            this(context, null);
        }

        public HeadsetCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HeadsetCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public HeadsetCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected View initCustomView(View container) {
            int layoutId = AppResources.LayoutRes.headset_custom_view;
            // Fold-screen devices use their own layout; the same check later decides the title
            // padding.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                layoutId = AppResources.LayoutRes.headset_custom_view_fold;
            }

            View customView = LayoutInflater.from(mContext).inflate(layoutId, this, false);

            mTitleView = (TextView) customView.findViewById(AppResources.IdRes.headset_title);
            mTitleView.setText(AppResources.StringRes.headset_check_remind);

            // On a fold screen the title gets a symmetric horizontal padding from the dimension
            // when open, and zero padding when closed.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int margin = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    margin = (int) mContext.getResources().getDimension(AppResources.DimenRes.result_info_small_text_margin_end);
                }
                mTitleView.setPadding(margin, 0, margin, 0);
            }

            // These views come from BaseCustomView and may be absent, hence the null checks.
            if (mPositiveView != null) {
                mPositiveView.setText(AppResources.StringRes.headset_check_positive_result);
            }

            if (mNegativeView != null) {
                mNegativeView.setText(AppResources.StringRes.headset_check_negative_result);
            }

            mTipView = (TextView) customView.findViewById(AppResources.IdRes.headset_tip);
            // Level 2 limits how far the tip text grows with the system font scale.
            scaleTextSize(mContext, mTipView, 2);

            mStateImg = (ImageView) customView.findViewById(AppResources.IdRes.img_headset_state);
            FoldScreenUtil.setFoldImgHeight(getContext(), mStateImg);

            // Reads the state directly so the view is correct before the first broadcast update
            // arrives.
            boolean isHeadsetPlugged = AudioDeviceUtil.isHeadsetConnected(getContext());
            mStateImg.setSelected(isHeadsetPlugged);
            if (isHeadsetPlugged) {
                mTipView.setText(AppResources.StringRes.headset_check_state_plugged);
            } else {
                mTipView.setText(AppResources.StringRes.headset_check_state_unplugged);
            }

            return customView;
        }

        @Override
        public void update(ManuCheckData checkData) {
            HashMap<String, Object> result = checkData.extras;
            if (result != null) {
                Object value = result.get(STATUS_KEY);
                Log.d(TAG, "update, value=" + value);
                if (value != null) {
                    // The value is the boxed int from postHeadsetState; 1 shows plugged, and
                    // anything else, including -1, shows unplugged.
                    if ((int) value == 1) {
                        mTipView.setText(AppResources.StringRes.headset_check_state_plugged);
                        mStateImg.setSelected(true);
                    } else {
                        mTipView.setText(AppResources.StringRes.headset_check_state_unplugged);
                        mStateImg.setSelected(false);
                    }
                }
            }
        }

        @Override
        public int onPositiveResult() {
            return CheckItemResult.NORMAL;
        }

        @Override
        public int onNegativeResult() {
            return CheckItemResult.ERROR;
        }

        private void scaleTextSize(Context context, TextView textView, int level) {
            if (textView != null) {
                float fontScale = context.getResources().getConfiguration().fontScale;
                float textSize = COUIChangeTextUtil.getSuitableFontSize(textView.getTextSize(), fontScale, level);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that
                // getTextSize returns.
                textView.setTextSize(0, (int) textSize);
            }
        }
    }
}

/*
 * Runs the manual wired-headset check: it listens for headset plug broadcasts, relays the plug
 * state through a main-looper handler to the detection proxy, and defines the view the user
 * answers on. startCheck seeds headsetState from AudioManager and registers the receiver, start
 * pushes that seeded state, and each HEADSET_PLUG broadcast overwrites headsetState and queues a
 * fresh status. HeadsetCustomView turns each "headset_status" value into plugged or unplugged text
 * and image, and its two buttons map to NORMAL or ABNORMAL codes. The registered flag lets
 * runCheck and performCheck both unregister without unregistering twice.
 */
package com.oplus.postmanservice.multimedia.audio.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.button.SingleButtonWrap;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.audio.AudioCheckUtils;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.HashMap;

/**
 * 耳机检测
 */
public class ItemHeadsetCheck extends RealtimeForegroundDetection {

    private static final String TAG = "ItemHeadsetCheck";

    /**
     * Last known plug state: 1 plugged, 0 unplugged, or -1 when a broadcast lacks the "state"
     * extra.
     */
    public int headsetState = 0;
    /**
     * True only while headsetReceiver is registered, so register and unregister stay paired.
     */
    public boolean registered;
    /**
     * Set by the first performCheck through tryMarkChecked, so later calls skip the teardown while
     * it stays true.
     */
    public boolean checked;

    /**
     * Bound to the main looper, so handleResult runs on the main thread whichever thread calls
     * sendStatus.
     */
    public HeadSetHandler handler = new HeadSetHandler(this, Looper.getMainLooper());

    public static class HeadSetHandler extends StaticHandler<ItemHeadsetCheck> {

        public HeadSetHandler(ItemHeadsetCheck owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemHeadsetCheck owner) {
            // Only message code 1, the one sendStatus posts, is handled; any other code is
            // dropped.
            switch (msg.what) {
                case 1:
                    owner.handleResult(msg);
                    break;
            }
        }
    }

    public static class HeadsetCustomView extends BaseCustomView {

        private static final int FONT_SCALE_LEVEL_2 = 2;

        private ImageView mHeadsetState;
        private TextView mTipTextView;
        private TextView mTopTitleView;

        public HeadsetCustomView(Context context) {
            this(context, null);
        }

        public HeadsetCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public HeadsetCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HeadsetCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public View initCustomView(View anchorView) {
            int layoutId;
            // Fold screens get their own layout; the same check below also decides the title
            // padding.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                layoutId = R.layout.headset_custom_view_fold;
            } else {
                layoutId = R.layout.headset_custom_view;
            }
            View view = LayoutInflater.from(mContext)
                    .inflate(layoutId, this, false);

            mTopTitleView = view.findViewById(R.id.headset_title);
            mTopTitleView.setText(R.string.headset_check_remind);
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // When folded the padding stays 0, which clears any horizontal padding set in the
                // layout; when open, the dimension is applied to both the left and right sides.
                int paddingEnd = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    paddingEnd = (int) mContext.getResources().getDimension(
                            com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
                }
                mTopTitleView.setPadding(paddingEnd, 0, paddingEnd, 0);
            }

            if (mPositiveView != null) {
                new SingleButtonWrap(mPositiveView, 1);
                mPositiveView.setText(R.string.headset_check_positive_result);
            }
            if (mNegativeView != null) {
                new SingleButtonWrap(mNegativeView, 1);
                mNegativeView.setText(R.string.headset_check_negative_result);
            }

            mTipTextView = view.findViewById(R.id.headset_tip);
            resizeSuitableFontSize(mContext, mTipTextView, FONT_SCALE_LEVEL_2);

            mHeadsetState = view.findViewById(R.id.img_headset_state);
            FoldScreenUtil.setFoldImgHeight(getContext(), mHeadsetState);
            // Reads the live plug state so the tip and image are right before the first update
            // arrives.
            boolean current = AudioCheckUtils.isWiredHeadsetOn(getContext());
            mHeadsetState.setSelected(current);
            if (current) {
                mTipTextView.setText(R.string.headset_check_state_plugged);
            } else {
                mTipTextView.setText(R.string.headset_check_state_unplugged);
            }

            return view;
        }

        @Override
        public void update(ManuCheckData data) {
            HashMap checkData = data.data;
            if (checkData != null) {
                Object status = checkData.get("headset_status");
                Log.d(TAG, "update, value=" + status);
                if (status != null) {
                    // The value must be an Integer, which is what sendStatus stores; any other
                    // value than 1, including -1, shows the unplugged state.
                    int statusValue = (Integer) status;
                    if (statusValue == 1) {
                        mTipTextView.setText(R.string.headset_check_state_plugged);
                        mHeadsetState.setSelected(true);
                    } else {
                        mTipTextView.setText(R.string.headset_check_state_unplugged);
                        mHeadsetState.setSelected(false);
                    }
                }
            }
        }

        @Override
        public int onPositiveResult() {
            // Pressing the positive button reports NORMAL and the negative button reports
            // ABNORMAL.
            return DiagnosisResult.NORMAL.getCodeInt();
        }

        @Override
        public int onNegativeResult() {
            return DiagnosisResult.ABNORMAL.getCodeInt();
        }

        private void resizeSuitableFontSize(Context context, TextView textView, int level) {
            if (textView == null) {
                return;
            }
            // getTextSize gives pixels, so the result is set back with COMPLEX_UNIT_PX to avoid
            // scaling it by the font scale a second time.
            float fontScale = context.getResources().getConfiguration().fontScale;
            int resizeTextSize = (int) COUIChangeTextUtil.f(textView.getTextSize(), fontScale, level);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeTextSize);
        }
    }

    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        // These hold the raw context and intent only for the duration of onReceive and are cleared
        // in its finally block.
        public ThreadLocal<Context> contextLocal = new ThreadLocal<Context>();
        public ThreadLocal<Intent> intentLocal = new ThreadLocal<Intent>();

        public final void handleHeadsetPlug(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // A missing extra yields -1, which the view shows as unplugged.
                int state = intent.getIntExtra("state", -1);
                headsetState = state;
                Log.d(TAG, "onReceive, state=" + state);
                sendStatus("headset_status", state);
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                contextLocal.set(context);
                intentLocal.set(intent);
                // The plugin's own class loader finds its ShadowApplication, which is passed on as
                // the context instead of the one the system supplied.
                ClassLoader classLoader = getClass().getClassLoader();
                ShadowApplication application = PluginPartInfoManager.getPluginInfo(classLoader).application;
                Intent pluginIntent = new Intent(intent);
                // A copy of the intent gets the plugin class loader so its extras can be read with
                // plugin classes.
                pluginIntent.setExtrasClassLoader(classLoader);
                handleHeadsetPlug(application, pluginIntent);
            } finally {
                // Removal in finally keeps the thread-locals from holding the context or intent on
                // the reused thread, even if handling throws.
                contextLocal.remove();
                intentLocal.remove();
            }
        }
    };

    /**
     * Returns true if a check has already been marked; otherwise it marks one and returns false,
     * so the first caller goes on.
     */
    private boolean tryMarkChecked() {
        if (checked) {
            return true;
        }
        checked = true;
        return false;
    }

    private void registerHeadsetReceiver() {
        if (!registered) {
            // The receiver only gets broadcasts from senders that hold this permission, and the
            // null scheduler delivers them on the main thread.
            getContext().registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"),
                    "oppo.permission.OPPO_COMPONENT_SAFE", null);
            registered = true;
            Log.d(TAG, "registerReceiver");
        }
    }

    private void unregisterHeadsetReceiver() {
        if (registered) {
            getContext().unregisterReceiver(headsetReceiver);
            registered = false;
            Log.d(TAG, "unregisterReceiver");
        }
    }

    private void handleResult(Message msg) {
        ManuCheckData data = (ManuCheckData) msg.obj;
        // Forwards the status under the same "item_headset" key that getKey returns, tagged with
        // the proxy's id.
        proxy.sendManualData(proxy.getId(), "item_headset", data);
    }

    private void sendStatus(String key, int status) {
        ManuCheckData data = new ManuCheckData();
        data.code = 1;
        data.data = new HashMap();
        data.data.put(key, status);
        // Dropping a pending status keeps only the newest one; for example, a plug (1) quickly
        // followed by an unplug (0) delivers only 0.
        handler.removeMessages(1);
        handler.obtainMessage(1, data).sendToTarget();
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void runCheck() {
        // Stops listening for plug events but leaves any status already queued to be delivered.
        unregisterHeadsetReceiver();
    }

    @Override
    public void performCheck() {
        // Only the first call tears down; clearing the handler drops queued statuses so nothing
        // reaches the proxy after the check ends.
        if (tryMarkChecked()) {
            return;
        }
        // 结束检测
        handler.removeCallbacksAndMessages(null);
        unregisterHeadsetReceiver();
    }

    @Override
    public void startCheck() {
        // The proxy is reset before any status for this run is sent.
        proxy.reset();
        // State is seeded before registering, so start has a value to send even if no broadcast
        // arrives.
        headsetState = AudioCheckUtils.isWiredHeadsetOn(getContext()) ? 1 : 0;
        registerHeadsetReceiver();
    }

    @Override
    public String getKey() {
        return "item_headset";
    }

    @Override
    public void start() {
        super.start();
        // This runs after super.start and pushes the seeded state so the view starts in sync.
        sendStatus("headset_status", headsetState);
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.cat_headset_label).build();
    }

    @Override
    public String getDescription() {
        // Returns the fully qualified class name of the custom view rather than text shown to the
        // user.
        return HeadsetCustomView.class.getName();
    }

    @Override
    public void onResult(int result, DiagnosisData data) {
        // The result code is stored as its decimal string, so 3 would be stored as "3".
        data.setDiagnosisResult(String.valueOf(result));
        Log.i("onDetectComplete", "ItemReceiverCheck:" + result);
    }
}

/*
 * Runs an earpiece ("receiver") playback check: it plays a test asset on the voice-communication
 * stream with the speakerphone off, and the user then judges whether it was heard. startCheck
 * works out whether the check can run, which requires no wired headset, no Bluetooth A2DP route
 * and no active call. It then registers a broadcast receiver that re-evaluates this whenever a
 * headset, Bluetooth or call state changes. Each availability change goes through updateUI, a
 * main-looper handler and proxy.sendManualData to reach ReceiverCustomView.update. A user tap in
 * that view comes back as manual data with action 0, which starts playback and an UpdateThread.
 * That thread reports progress 1–100 over about five seconds and then stops playback, restoring
 * the saved volume and speakerphone state.
 */
package com.oplus.postmanservice.multimedia.audio.detect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.android.api.ResourceUtil;
import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.realtime.widget.RoundProgressButton;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.audio.AudioCheckUtils;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.util.HashMap;

public class ItemReceiverCheck extends RealtimeForegroundDetection {

    private static final String TAG = "ItemReceiverCheck";

    /**
     * Milliseconds before the headset dialog is closed automatically by MSG_CLOSE_DIALOG.
     */
    private static final int HANDLE_CLOSE_DIALOG_DELAY = 15000;

    private static final int MSG_CLOSE_DIALOG = 1;

    private static final int MSG_UPDATE_STATUS = 2;

    /**
     * Voice-call volume saved before playback; -1 means nothing is saved, so restoreVolume does
     * nothing.
     */
    public int mOriginVolume = -1;

    /**
     * Speakerphone state captured by disableSpeakerPhone and written back by restoreSpeakerPhone.
     */
    public boolean mIsSpeakerPhoneOn;

    public boolean mReceiverRegistered;

    /**
     * Last evaluated availability: true only when no wired headset, no A2DP output and no call
     * were seen. updateUI sends it as status 0 (available) or 1.
     */
    public boolean mIsAvailToCheck;

    /**
     * Set on the first performCheck call, so that call's teardown runs once per instance.
     */
    public boolean mCheckStarted;

    public AlertDialogWrapper mWiredHeadsetDialog;

    public MediaPlayer mMediaPlayer;

    /**
     * Set once the headset dialog has been shown and never cleared in this class, so the dialog
     * appears at most once per instance.
     */
    public boolean mWiredDialogShown;

    public UpdateThread mUpdateThread;

    /**
     * Bound to the main looper, so dialog closing and status delivery to the proxy run on the UI
     * thread.
     */
    public ReceiverHandler mHandler = new ReceiverHandler(this, Looper.getMainLooper());

    public BroadcastReceiver mReceiver = new BroadcastReceiver(){
        // Hold the broadcast's context and intent for the duration of one onReceive call and are
        // cleared in its finally block.
        private ThreadLocal<Context> mContextThreadLocal = new ThreadLocal<Context>();
        private ThreadLocal<Intent> mIntentThreadLocal = new ThreadLocal<Intent>();
        // Reads device state through getContext(), not the context argument. Each branch
        // recomputes mIsAvailToCheck and, except where noted, pushes it to the view.
        private void dispatch(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receiver action is: " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    int headsetState = intent.getIntExtra("state", -1);
                    Log.d(TAG, "headset state: " + headsetState);
                    // The "state" extra is 0 when a headset is unplugged and 1 when one is plugged
                    // in; any other value skips both branches but still reports the current
                    // availability.
                    if (headsetState == 0) {
                        mIsAvailToCheck = !AudioCheckUtils.isBluetoothA2dpOn(getContext());
                        if (mIsAvailToCheck) {
                            // The dialog is dismissed before the call check, so unplugging during
                            // a call closes it even though the check stays unavailable.
                            dismissDialog();

                        }
                        mIsAvailToCheck = mIsAvailToCheck
                                && !AudioCheckUtils.isInCall(getContext());
                    } else if (headsetState == 1) {
                        mIsAvailToCheck = false;
                        stopPlay();
                        // stopPlay runs before the dialog so that audio does not keep playing
                        // through the newly connected headset.
                        showDialog3();
                    }
                    updateUI(mIsAvailToCheck ? 0 : 1);
                    break;

                case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                    int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth device connect state: " + connectState);
                    // Mirrors the wired case: a disconnect re-checks for a wired headset and a
                    // call, and a connect stops playback and blocks the check.
                    if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
                        mIsAvailToCheck = !AudioCheckUtils.isWiredHeadsetOn(getContext());
                        if (mIsAvailToCheck) {
                            dismissDialog();
                        }
                        mIsAvailToCheck = mIsAvailToCheck
                                && !AudioCheckUtils.isInCall(getContext());
                        updateUI(mIsAvailToCheck ? 0 : 1);
                    } else if (connectState == BluetoothProfile.STATE_CONNECTED) {
                        stopPlay();
                        showDialog3();
                        mIsAvailToCheck = false;
                        updateUI(1);
                    }
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int switchState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth switch state: " + switchState);
                    if (switchState == BluetoothAdapter.STATE_OFF) {
                        // When Bluetooth is turned off, availability is re-evaluated only if A2DP
                        // is still reported on at that moment; otherwise the branch sends no UI
                        // update.
                        if (AudioCheckUtils.isBluetoothA2dpOn(getContext())) {
                            mIsAvailToCheck = !AudioCheckUtils.isWiredHeadsetOn(getContext());
                            if (mIsAvailToCheck) {
                                dismissDialog();
                            }
                            mIsAvailToCheck = mIsAvailToCheck
                                    && !AudioCheckUtils.isInCall(getContext());
                            updateUI(mIsAvailToCheck ? 0 : 1);
                        }
                    }
                    break;

                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    int state = AudioCheckUtils.getCallState(getContext());
                    Log.d(TAG, "ACTION_PHONE_STATE_CHANGED, callState=" + state);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            // When the call ends, availability depends only on the output routes.
                            // Ringing or off-hook blocks the check, and other states keep the
                            // previous value.
                            mIsAvailToCheck = !AudioCheckUtils.isWiredHeadsetOn(getContext())
                                    && !AudioCheckUtils.isBluetoothA2dpOn(getContext());
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            mIsAvailToCheck = false;
                            stopPlay();
                            break;
                        default:
                            break;
                    }
                    updateUI(mIsAvailToCheck ? 0 : 1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mContextThreadLocal.set(context);
                mIntentThreadLocal.set(intent);
                // Dispatches a copy of the intent whose extras use this class's loader, passing
                // the plugin application as the context, so that extras unmarshal against plugin
                // classes.
                Intent pluginIntent = new Intent(intent);
                ClassLoader loader = getClass().getClassLoader();
                ShadowApplication pluginApplication = PluginPartInfoManager.getPluginInfo(loader).application;
                pluginIntent.setExtrasClassLoader(loader);
                dispatch(pluginApplication, pluginIntent);
            } finally {
                mContextThreadLocal.remove();
                mIntentThreadLocal.remove();
            }
        }
    };

    @Override
    public void performCheck() {
        Log.d(TAG, "stopDetect");
        // On the second and later calls tryMarkChecking returns true, and the method returns
        // without repeating the teardown.
        if (tryMarkChecking()) return;
        // Dropping all handler work first prevents a pending auto-close or status message from
        // running after teardown.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        dismissDialog();
        stopPlay();
    }

    @Override
    public void startCheck() {
        proxy.reset();
        // A headset or A2DP route shows the dialog and leaves the check unavailable. The call
        // state is checked only when neither route is present.
        mIsAvailToCheck = !(AudioCheckUtils.isWiredHeadsetOn(getContext())
                || AudioCheckUtils.isBluetoothA2dpOn(getContext()));
        if (!mIsAvailToCheck) {
            showDialog3();
        } else {
            mIsAvailToCheck = !AudioCheckUtils.isInCall(getContext());
        }
        Log.d(TAG, "mIsAvailToCheck is " + mIsAvailToCheck);
        updateUI(mIsAvailToCheck ? 0 : 1);
        // Registered last, so the initial status is posted before any broadcast can change it.
        registerReceiver();
    }

    @Override
    public String getKey() {
        return "item_receiver";
    }


    /**
     * Returns true if a check was already marked; otherwise marks it and returns false.
     */
    private boolean tryMarkChecking() {
        if (mCheckStarted) return true;
        mCheckStarted = true;
        return false;
    }

    private boolean isCheckingCurrentItem() {
        String categoryName = proxy.getItemName();
        Log.d(TAG, "isCheckingCurrentItem " + categoryName);
        // Compares the proxy's category name with its item name; showDialog3 uses this to show the
        // dialog only for the item currently being checked.
        return proxy.getCategoryName().equals(categoryName);
    }

    private void registerReceiver() {
        if (!mReceiverRegistered) {
            Log.d(TAG, "registerReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Only senders holding this permission can deliver these broadcasts. The flag guard
            // prevents a duplicate registration.
            getContext().registerReceiver(mReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            mReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        // The guard avoids the IllegalArgumentException that Context.unregisterReceiver throws for
        // a receiver that is not registered.
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    private void saveAndLowerVolume() {
        // Saves the current voice-call volume and sets a fixed value of 20 for the test.
        // restoreVolume later writes the saved value back once and resets it to -1.
        mOriginVolume = AudioCheckUtils.getStreamVolume(getContext(), AudioManager.STREAM_VOICE_CALL);
        AudioCheckUtils.setStreamVolume(getContext(), AudioManager.STREAM_VOICE_CALL, 20);
        Log.d(TAG, "changeVolume, mOriginVolume=" + mOriginVolume);
    }

    private void restoreVolume() {
        if (mOriginVolume != -1) {
            Log.d(TAG, "restoreVolume, mOriginVolume=" + mOriginVolume);
            AudioCheckUtils.setStreamVolume(getContext(), AudioManager.STREAM_VOICE_CALL, mOriginVolume);
            mOriginVolume = -1;
        }
    }

    public final void disableSpeakerPhone() {
        mIsSpeakerPhoneOn = AudioCheckUtils.isSpeakerphoneOn(getContext());
        AudioCheckUtils.setSpeakerphoneOn(getContext(), false);
        Log.d(TAG, "disableSpeakerPhone, mIsSpeakerPhoneOn=" + mIsSpeakerPhoneOn);
    }

    public final void restoreSpeakerPhone() {
        Log.d(TAG, "restoreSpeakerPhone, mIsSpeakerPhoneOn=" + mIsSpeakerPhoneOn);
        AudioCheckUtils.setSpeakerphoneOn(getContext(), mIsSpeakerPhoneOn);
    }

    private void showDialog3() {
        // showDialog3 is called on every headset or Bluetooth connect, but the shown flag limits
        // it to one dialog.
        if (mWiredDialogShown) return;
        if (!isCheckingCurrentItem()) return;
        mWiredHeadsetDialog = new AlertDialogWrapper.Builder()
                .setTitle(R.string.receiver_headset_dialog_message)
                .setPositiveButton(R.string.receiver_headset_dialog_positive_button)
                .setCancelable(false)
                .build();
        mWiredHeadsetDialog.showDialog();
        mWiredDialogShown = true;
        // This clears every queued message and posted runnable, including any status post. In the
        // plug handlers updateUI runs after showDialog3, so their status still gets through.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, HANDLE_CLOSE_DIALOG_DELAY);
    }



    private void dismissDialog() {
        if (mWiredHeadsetDialog != null) {
            mWiredHeadsetDialog.dismissDialog();
        }
    }
    /**
     * Order matters. Any previous player is released first, then the audio mode, volume and
     * speaker state are switched, and the thread sleeps 300 ms before the player is built.
     */
    private void startPlay() {
        Log.d(TAG, "startPlay");
        stopPlay();
        AudioCheckUtils.setAudioMode(getContext(), AudioManager.MODE_IN_COMMUNICATION);
        saveAndLowerVolume();
        disableSpeakerPhone();
        SystemClock.sleep(300);
        AssetFileDescriptor afd = null;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build());
            mMediaPlayer.setVolume(1.0f, 1.0f);
            afd = ResourceUtil.getAudioTestAsset();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getDeclaredLength());
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "onCompletion, duration=" + mp.getDuration());
                    // A non-positive duration skips restoring; restoreVolume clears the saved
                    // value, so the later stopPlay restore then does nothing.
                    if (mp.getDuration() <= 0) return;
                    restoreVolume();
                    restoreSpeakerPhone();
                }
            });
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "startPlay error: ", e);
        } finally {
            // The asset descriptor is closed whether or not setup succeeds; after prepare the
            // player no longer needs it.
            FileUtils.closeStream(afd);
        }

        // The progress thread starts even if player setup threw, so progress still runs to 100 and
        // triggers stopPlay.
        if (mUpdateThread == null) {
            mUpdateThread = new UpdateThread();
            mUpdateThread.start();
        }
    }

    /**
     * Synchronized because it is called from broadcast handlers, lifecycle calls and the
     * UpdateThread. Volume and speaker state are restored only when a player existed.
     */
    private synchronized void stopPlay() {
        Log.d(TAG, "stopPlay");
        AudioCheckUtils.setAudioMode(getContext(), AudioManager.MODE_NORMAL);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopPlay error:" + e.getMessage());
            }
            mMediaPlayer = null;
            restoreVolume();
            restoreSpeakerPhone();
        }

        if (mUpdateThread != null) {
            // Only signals the thread; the thread exits at its next check of stopRequested after
            // its sleep.
            mUpdateThread.requestStop(true);
            mUpdateThread = null;
        }
    }


    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.cat_receiver_label).build();
    }



    @Override
    public void onResult(int cmd, DiagnosisData data) {
        // Stores the command code as its decimal string, for example 1 becomes "1".
        data.setDiagnosisResult(String.valueOf(cmd));
        Log.i(TAG, "ItemReceiverCheck:" + cmd);
    }

    @Override
    public String getDescription() {
        Log.d(TAG, "getCustomViewName");
        // Returns the custom view's class name, which callers use to identify the view for this
        // item.
        return ReceiverCustomView.class.getName();
    }

    @Override
    public void start() {
        Log.d(TAG, "onResumeCheck");
        super.start();
    }

    @Override
    public void runCheck() {
        Log.d(TAG, "onPauseCheck");
        // Unregisters the receiver and stops playback, then re-sends the last availability so the
        // view's button reflects it.
        unregisterReceiver();
        stopPlay();
        updateUI(mIsAvailToCheck ? 0 : 1);
    }

    @Override
    public void onChangeToForeground() {
        Log.d(TAG, "onChangeToForeground");
        start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onChangeToBackground");
        // Runs the same teardown as runCheck.
        runCheck();
    }

    @Override
    public boolean isCheckable() {
        // The check is offered only on devices that are not tablets.
        return !JudgeUtils.isTablet();
    }

    @Override
    public void onManualData(ManuCheckData data){
        HashMap<String ,Object> info = data.data;
        Log.d(TAG, "onUpdateCheck");
        if (info != null) {
            Object action = info.get("action");
            // Matching on toString accepts both Integer 0, as the view sends it, and the string
            // "0"; any other action is ignored.
            if (action != null && String.valueOf(0).equals(action.toString())) {
                startPlay();
            }
        }
    }

    private void updateUI(int status) {
        Log.d(TAG, "updateUI");
        // Drops a status message that has not been delivered yet, so only the newest availability
        // is forwarded.
        mHandler.removeMessages(MSG_UPDATE_STATUS);

        //put the send msg to the main thread
        mHandler.post(()-> ItemReceiverCheck.this.sendStatus(status));
    }

    private void updateUIMessage(Message msg) {
        Log.d(TAG, "updateUI msg");
        ManuCheckData data = (ManuCheckData)msg.obj;
        proxy.sendManualData(proxy.getId(), "item_receiver", data);
    }

    /**
     * Synchronized with stopPlay. The UpdateThread and main-thread posts both build messages
     * through here, keyed "status" or "progress".
     */
    private synchronized void updateUIStatus(String key, int status){
        Log.d(TAG, "updateUI synchronized");
        ManuCheckData data = new ManuCheckData();
        data.code = 1;
        data.data = new HashMap<String, Object>();
        data.data.put(key, status);
        mHandler.obtainMessage(MSG_UPDATE_STATUS, data).sendToTarget();
    }

    public final void sendStatus(int status){
        updateUIStatus("status", status);
    }


    /**
     * Routes MSG_CLOSE_DIALOG to dismissDialog and MSG_UPDATE_STATUS to updateUIMessage on the
     * ItemReceiverCheck it is given.
     */
    public static class ReceiverHandler extends StaticHandler<ItemReceiverCheck> {

        public ReceiverHandler(ItemReceiverCheck item, Looper looper) {
            super(item, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemReceiverCheck item) {
            Log.d(TAG, "handleMessage");
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    item.dismissDialog();
                    break;
                case MSG_UPDATE_STATUS:
                    item.updateUIMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner class, so it can call the outer stopPlay and updateUIStatus directly.
     */
    public class UpdateThread extends Thread {

        public int progress;

        public volatile boolean stopRequested = false;

        public final int getProgress() {
            // Multiplying by 100 and then dividing by 100 returns progress unchanged for this
            // 0–100 range.
            return progress * 100 / 100;
        }

        public void requestStop(boolean value) {
            stopRequested = value;
        }

        @Override
        public void run() {
            // Each step sleeps 50 ms, so 100 steps take about 5 seconds. An interrupt is only
            // logged, and the loop continues.
            while (!stopRequested && progress < 100) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "update progress error:" + e.getMessage());
                }
                // Re-checked after the sleep so that a stop requested during the sleep sends no
                // further progress.
                if (stopRequested) {
                    return;
                }
                progress += 1;
                if (progress == 100) {
                    // At step 100 the thread calls stopPlay, which also stops and detaches this
                    // thread. It still sends progress 100 once, and the loop then ends on the
                    // progress bound.
                    stopPlay();
                }
                updateUIStatus("progress", getProgress());
            }
        }
    }

    public static class ReceiverCustomView extends BaseCustomView {

        private RoundProgressButton mButton;

        public ReceiverCustomView(Context context) {
            this(context, null);
        }

        public ReceiverCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ReceiverCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }


        public ReceiverCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public View initCustomView(View view) {
            // Chooses the fold layout on foldable devices. An open fold adds horizontal title
            // padding, and a closed one sets it to 0.
            View playerLayout = LayoutInflater.from(mContext).inflate(FoldScreenUtil.isFoldScreen(mContext) ? R.layout.audio_custom_view_fold : R.layout.audio_custom_view, this, false);
            TextView titleView = playerLayout.findViewById(R.id.audio_title);
            titleView.setText(R.string.receiver_check_remind);
            if (FoldScreenUtil.isFoldScreen(mContext)){
                int padding = FoldScreenUtil.isFoldOpen(mContext) ? (int) mContext.getResources().getDimension(com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end) : 0;
                titleView.setPadding(padding,0,padding,0);
            }
            mButton = playerLayout.findViewById(R.id.audio_button);
            FoldScreenUtil.setFoldImgHeight(getContext(),mButton);
            mButton.setImage(com.oplus.postmanservice.detectrepairinterface.R.drawable.ic_player);
            mButton.setBackgroundDrawable(R.drawable.audio_check_receiver_bg);
            mButton.setForceDarkAllowed(false);
            mButton.setDescription(mContext.getString(R.string.talkback_audio_btn_description));
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick");
                    // The button is disabled at once so that repeated taps cannot start playback
                    // twice.
                    getButton(ReceiverCustomView.this).disable();
                    ManuCheckData data = new ManuCheckData();
                    data.code = 2;
                    data.data = new HashMap<String, Object>();
                    // Action 0 is the value onManualData matches to call startPlay.
                    data.data.put("action", 0);
                    mOperation.onUserOperation(data);
                }
            });
            boolean enable = AudioCheckUtils.isWiredHeadsetOn(mContext)
                    || AudioCheckUtils.isBluetoothA2dpOn(mContext);
            // The argument is true only when no headset or A2DP route is present, matching status
            // 0 from the check.
            mButton.resetProgress(!enable);
            return  playerLayout;
        }


        @Override
        public void update(ManuCheckData data) {
            Log.d(TAG, "update");
            // A "status" entry takes precedence over "progress". Both values are cast to Integer,
            // as this class always sends them.
            HashMap<String, Object> info  = data.data;
            if (info != null) {
                Object status = info.get("status");
                Log.d(TAG, "update, value=" + status);
                if (status == null) {
                    Object progress = info.get("progress");
                    if (progress != null) {
                        int value = (Integer)progress;
                        mButton.setProgress(value);
                    }
                } else {
                    int value = (Integer)status;
                    switch (value) {
                        // Status 0 re-enables the button for a new run, 1 sets it unavailable, and
                        // other values are ignored.
                        case 0:
                            mButton.resetProgress(true);
                            break;
                        case 1:
                            mButton.resetProgress(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public int onNegativeResult() {
            // The user's negative answer maps to the ABNORMAL diagnosis code, and the positive
            // answer maps to NORMAL.
            return DiagnosisResult.ABNORMAL.getCodeInt();
        }

        @Override
        public int onPositiveResult() {
            return DiagnosisResult.NORMAL.getCodeInt();
        }

        /**
         * Static accessor the click listener uses to reach this view's button.
         */
        public static RoundProgressButton getButton(ReceiverCustomView item) {
            return item.mButton;
        }
    }

}

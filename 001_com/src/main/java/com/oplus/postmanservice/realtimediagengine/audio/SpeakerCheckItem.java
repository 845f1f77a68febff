/*
 * Runs a manual speaker test and reacts to headphones plugged in or removed while it runs. In the
 * custom view, tapping the button disables it and hands the category manager an update whose
 * action is 0. When onUpdateCheck receives that action, startPlay raises the music volume, plays a
 * bundled clip and starts a ProgressThread that reports progress from 1 to 100. Plug and Bluetooth
 * broadcasts stop playback, show a one-time dialog and post a status that enables or disables the
 * button. All status and progress updates go through a main-looper handler to
 * CheckCategoryManager.onCheckDataChanged, and the user's positive or negative answer maps to
 * NORMAL or ERROR.
 */
package com.oplus.postmanservice.realtimediagengine.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper;
import com.oplus.postmanservice.utils.StaticHandler;

import java.util.HashMap;

/**
 * The broadcast receiver, the main-thread handler and the background ProgressThread share this
 * object's fields, so playback and data sending are guarded by synchronized methods.
 */
public class SpeakerCheckItem extends RealtimeForegroundDetection {
    private static final String TAG = "SpeakerCheckItem";
    /**
     * Each progress step sleeps half of this, 50 ms, so 100 steps fill the bar in about 5 seconds.
     */
    private static final int MEDIA_ELAPSED = 100;
    private static final int MESSAGE_WHAT_TIME_OUT = 1;
    private static final int MESSAGE_WHAT_UPDATE_UI = 2;
    /**
     * The delay in milliseconds before a shown headset dialog is dismissed by
     * MESSAGE_WHAT_TIME_OUT, which is 15 seconds.
     */
    private static final int MESSAGE_WHAT_TIME_OUT_DELAY = 15000;
    /**
     * An absolute music-stream index that is set for playback; the user's own index is saved first
     * and put back afterwards.
     */
    private static final int STREAM_VOLUME_INDEX = 14;
    private static final String STATUS = "status";
    private static final String ACTION = "action";
    private static final String PROGRESS = "progress";
    /**
     * onUpdateCheck compares this as a string, so an extra of Integer 0 or "0" both start
     * playback.
     */
    private static final int PROGRESS_PLAY = 0;
    private RelaunchAlertDialogWapper mAlertDialog;
    private MediaPlayer mMediaPlayer;
    private ProgressThread mProgressThread;
    private MessageHandler mHandler;
    private boolean mHasStop;
    private boolean mIsRegistered;
    private boolean mHeadsetConnected;
    /**
     * -1 means no volume is saved, which makes restoreVolume a no-op until changeVolume runs
     * again.
     */
    private int mOriginVolume = -1;
    /**
     * Never reset in this code, so the headset dialog can appear at most once for each instance.
     */
    private boolean mIsHadShowAlertDialog;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receiver action is: " + intent.getAction());
            if (action == null) {
                return;
            }
            switch (action) {
                // Bluetooth headset connection changes. After a disconnect, a wired headset may
                // still be plugged in, so only the wired state is re-checked.
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth device connect state: " + state);
                    if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        mHeadsetConnected = AudioDeviceUtil.isWiredHeadsetConnected(mContext);
                        if (!mHeadsetConnected) {
                            dismissAlertDialog();
                        }
                        postStatus(mHeadsetConnected ? 1 : 0);
                    } else if (state == BluetoothProfile.STATE_CONNECTED) {
                        stopPlay();
                        showAlertDialog();
                        mHeadsetConnected = true;
                        postStatus(1);
                    }
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    // The standard plug extra: 0 means unplugged and 1 means plugged. After an
                    // unplug, only a Bluetooth headset can still count as connected.
                    int hasHeadset = intent.getIntExtra("state", -1);
                    Log.d(TAG, "headset state: " + hasHeadset);
                    if (hasHeadset == 0) {
                        mHeadsetConnected = AudioDeviceUtil.isBluetoothHeadsetConnected();
                        if (!mHeadsetConnected) {
                            dismissAlertDialog();
                        }
                    } else if (hasHeadset == 1) {
                        mHeadsetConnected = true;
                        stopPlay();
                        showAlertDialog();
                    }
                    // Posted for every plug event, including a missing extra (-1), so the button
                    // always follows the current mHeadsetConnected.
                    postStatus(mHeadsetConnected ? 1 : 0);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth switch state: " + bluetoothState);
                    // The Bluetooth radio turning off acts only while the utility still reports a
                    // Bluetooth headset. The status then falls back to the wired-headset state.
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        if (AudioDeviceUtil.isBluetoothHeadsetConnected()) {
                            mHeadsetConnected = AudioDeviceUtil.isWiredHeadsetConnected(mContext);
                            if (!mHeadsetConnected) {
                                dismissAlertDialog();
                            }
                            postStatus(mHeadsetConnected ? 1 : 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public SpeakerCheckItem(Context context, String key) {
        super(context, key);
        Log.d(TAG, "SpeakerCheckItem");
        // Bound to the main looper, so dialog work and UI updates run on the main thread even when
        // sendData is called from ProgressThread.
        mHandler = new MessageHandler(this, Looper.getMainLooper());
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, R.string.cat_speaker_label).build();
    }

    @Override
    protected void startDetect(String pageId) {
        Log.d(TAG, "startDetect");
        // When a headset is already present, the dialog and status 1 are posted 100 ms later
        // through refreshState instead of running right away.
        mHeadsetConnected = AudioDeviceUtil.isWiredHeadsetConnected(mContext)
                || AudioDeviceUtil.isBluetoothHeadsetConnected();
        if (mHeadsetConnected) {
            mHandler.postDelayed(this::refreshState, 100);
        }
        getResultCallback();
        registerReceiver();
    }

    private void refreshState() {
        showAlertDialog();
        postStatus(mHeadsetConnected ? 1 : 0);
    }

    @Override
    protected void stopDetect(String pageId) {
        Log.d(TAG, "stopDetect");
        // Teardown runs only on the first stopDetect; a later call returns at once through
        // markStopped.
        if (markStopped()) {
            return;
        }
        // Drops the pending dialog timeout, queued status posts and queued update messages, so
        // none of them reaches the manager after stopping.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        dismissAlertDialog();
        stopPlay();
    }

    @Override
    protected DiagnosisData onDetectComplete(int resultCode) {
        DiagnosisData diagnosisData = mResult;
        if (resultCode == NORMAL) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (resultCode == TIMEOUT) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        Log.i("onDetectComplete", "SpeakerCheckItem:" + resultCode);
        return diagnosisData;
    }

    /**
     * StaticHandler is given this item as its layer, and dispatch casts it back to call the item's
     * private methods.
     */
    private static class MessageHandler extends StaticHandler {

        public MessageHandler(SpeakerCheckItem layer, Looper looper) {
            super(layer, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object layer) {
            dispatch(msg, (SpeakerCheckItem) layer);
        }

        /**
         * MESSAGE_WHAT_TIME_OUT only closes the dialog; MESSAGE_WHAT_UPDATE_UI forwards the
         * ManuCheckData in msg.obj; any other message is ignored.
         */
        protected void dispatch(Message msg, SpeakerCheckItem layer) {
            Log.d(TAG, "handleMessage");
            switch (msg.what) {
                case MESSAGE_WHAT_TIME_OUT:
                    layer.dismissAlertDialog();
                    break;
                case MESSAGE_WHAT_UPDATE_UI:
                    layer.updateCheckResult(msg);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onPauseCheck() {
        unregisterReceiver();
        stopPlay();
        postStatus(mHeadsetConnected ? 1 : 0);
    }

    @Override
    protected void onResumeCheck() {
        super.onResumeCheck();
    }

    @Override
    protected void onChangeToBackground() {
        Log.d(TAG, "onChangeToBackground");
        onPauseCheck();
    }

    @Override
    protected void onChangeToForeground() {
        Log.d(TAG, "onChangeToForeground");
        onResumeCheck();
    }


    @Override
    public String getCustomViewName() {
        Log.d(TAG, "getCustomViewName");
        return SpeakerCustomView.class.getName();
    }

    @Override
    protected void onUpdateCheck(ManuCheckData update) {
        Log.d(TAG, "onUpdateCheck");
        HashMap<String, Object> extras = update.extras;
        if (extras != null) {
            Object action = extras.get(ACTION);
            if (action != null
                    && String.valueOf(PROGRESS_PLAY).equals(action.toString())) {
                startPlay();
            }
        }
    }

    @Override
    public String getKey() {
        return "item_speaker";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }


    /**
     * Forwards the update under the same key that getKey returns, so the manager can route it to
     * this item's view.
     */
    private void updateCheckResult(Message msg) {
        Log.d(TAG, "updateUI msg");
        ManuCheckData update = (ManuCheckData) msg.obj;
        CheckCategoryManager.getInstance(mContext).onCheckDataChanged(getCategoryKey(),
                "item_speaker", update);
    }

    // Shown at most once, and only while this item is the one being checked; auto-dismissed after a timeout.
    private void showAlertDialog() {
        if (mIsHadShowAlertDialog) {
            return;
        }
        if (!isCurrentCheckItem()) {
            return;
        }
        mAlertDialog = new RelaunchAlertDialogWapper.Builder()
                .setTitle(R.string.speaker_headset_dialog_message)
                .setPositiveButton(R.string.speaker_headset_dialog_positive_button)
                .setCancelable(false).build();
        mAlertDialog.showDialog();
        mIsHadShowAlertDialog = true;
        // Clearing every callback here also removes queued status posts. refreshState calls
        // postStatus after this method, so its status still goes out, and the timeout is then
        // scheduled alone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_TIME_OUT, MESSAGE_WHAT_TIME_OUT_DELAY);
    }

    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismissDialog();
        }
    }

    private boolean isCurrentCheckItem() {
        Log.d(TAG, "isCheckingCurrentItem");
        CheckCategory checkCategory = CheckCategoryManager.getInstance(mContext)
                .getCurrentCheckCategory();
        // An identity check: the dialog appears only when the current category's active item is
        // this exact instance.
        return (checkCategory != null
                && checkCategory.getCurrentCheckItem() == this);

    }

    private void registerReceiver() {
        Log.d(TAG, "registerReceiver");
        if (!mIsRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The permission argument limits delivery to broadcasters that hold that permission.
            // mIsRegistered keeps repeated calls from registering twice.
            mContext.registerReceiver(mReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            mIsRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (mIsRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mIsRegistered = false;
        }
    }

    // Returns true if already stopped; otherwise marks as stopped and returns false.
    private boolean markStopped() {
        if (mHasStop) {
            return true;
        }
        mHasStop = true;
        return false;
    }

    /**
     * stopPlay runs first, so repeated taps release the old player, restore the volume and cancel
     * the old progress thread. mProgressThread is therefore null, and a new thread starts even if
     * create returns null or throws.
     */
    private void startPlay() {
        Log.d(TAG, "startPlay");
        stopPlay();
        changeVolume();
        try {
            mMediaPlayer = MediaPlayer.create(mContext, R.raw.audio_test);
            if (mMediaPlayer != null) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // A clip that ends on its own restores the volume here; the later stopPlay at
                // progress 100 then finds mOriginVolume at -1 and does nothing.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        restoreVolume();
                    }
                });
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mProgressThread == null) {
            mProgressThread = new ProgressThread();
            mProgressThread.start();
        }
    }

    /**
     * Synchronized because both the main thread and ProgressThread call it when progress reaches
     * 100. An IllegalStateException from stop, reset or release is caught, so the player is still
     * cleared and the volume restored.
     */
    private synchronized void stopPlay() {
        Log.d(TAG, "stopPlay");
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
            Log.d(TAG, "stopPlay");
            restoreVolume();
        }
        if (mProgressThread != null) {
            // Cancelling only sets a flag that the thread checks after each sleep, so at most one
            // more step can finish before it exits.
            mProgressThread.setCancelled(true);
            mProgressThread = null;
        }
    }

    private void postStatus(final int status) {
        Log.d(TAG, "updateUI");
        // Drops queued progress messages before posting the status, so the status is not followed
        // by stale progress queued before it.
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_UI);
        mHandler.post(() -> sendStatus(status));
    }

    private void sendStatus(int status) {
        sendData(STATUS, status);
    }

    /**
     * Each call wraps one key/value pair in a new code-1 ManuCheckData and queues it as
     * MESSAGE_WHAT_UPDATE_UI. The value is autoboxed to Integer, which the view's int casts need.
     */
    private synchronized void sendData(String key, int value) {
        Log.d(TAG, "updateUI synchronized");
        ManuCheckData update = new ManuCheckData();
        update.code = 1;
        update.extras = new HashMap<>();
        update.extras.put(key, value);
        mHandler.obtainMessage(MESSAGE_WHAT_UPDATE_UI, update)
                .sendToTarget();
    }


    private void changeVolume() {
        // Saves the current music index before forcing the test level. For example, a user at 5 is
        // saved as 5, raised to 14, and returned to 5 on completion or stop.
        mOriginVolume = AudioDeviceUtil.getStreamVolume(mContext, AudioManager.STREAM_MUSIC);
        AudioDeviceUtil.setStreamVolume(mContext, AudioManager.STREAM_MUSIC, STREAM_VOLUME_INDEX);
        Log.d(TAG, "changeVolume, mOriginVolume=" + mOriginVolume);
    }

    private void restoreVolume() {
        if (mOriginVolume != -1) {
            Log.d(TAG, "restoreVolume, mOriginVolume=" + mOriginVolume);
            AudioDeviceUtil.setStreamVolume(mContext, AudioManager.STREAM_MUSIC, mOriginVolume);
            mOriginVolume = -1;
        }
    }

    // Advances the playback progress by one step every 50 ms until it reaches 100 or is cancelled.
    private class ProgressThread extends Thread {
        private boolean cancelled = false;
        private int progress;

        public ProgressThread() {
            super();
        }

        public void setCancelled(boolean bool) {
            cancelled = bool;
        }

        /**
         * Works out to the counter itself for 0 to 100; for example, 37 gives 0 + 3700 / 100 = 37.
         */
        private int getProgress() {
            int currentPosition = progress;
            return 0 + currentPosition * 100 / 100;
        }

        @Override
        public void run() {
            // The loop checks cancelled both before and after each 50 ms sleep, so a stop during
            // the sleep sends no further progress.
            while (!cancelled && progress < 100) {
                try {
                    Thread.sleep(MEDIA_ELAPSED / 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cancelled) {
                    break;
                }
                progress++;
                if (progress == 100) {
                    // On reaching 100, this thread stops playback itself, which also clears
                    // mProgressThread. The final value of 100 is still sent, and the loop then
                    // exits.
                    stopPlay();
                }
                sendData(PROGRESS, getProgress());
            }
        }
    }

    /**
     * Displays the test: a title, the result buttons from BaseCustomView and a progress button
     * driven by the status and progress updates.
     */
    public static class SpeakerCustomView extends BaseCustomView {
        private TextView titleView;
        private AudioProgressButton progressButton;

        public SpeakerCustomView(Context context) {
            this(context, null);
        }

        public SpeakerCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SpeakerCustomView(Context context, AttributeSet attrs, int defStyleAttrs) {
            this(context, attrs, defStyleAttrs, 0);
        }

        public SpeakerCustomView(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
            super(context, attrs, defStyleAttrs, defStyleRes);

        }

        @Override
        protected View initCustomView(View customContainView) {
            Log.d(TAG, "initCustomView");
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View inflater = null;
            // Fold screens use their own layout. Side padding applies only when the fold is open;
            // a closed fold gets zero padding.
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                inflater = layoutInflater.inflate(R.layout.audio_custom_view_fold, this, false);
            } else {
                inflater = layoutInflater.inflate(R.layout.audio_custom_view, this, false);
            }
            titleView = (TextView) inflater.findViewById(R.id.audio_title);
            if (titleView != null) {
                titleView.setText(R.string.speaker_check_remind);
                if (FoldScreenUtil.isFoldScreen(mContext)) {
                    int paddingLeft = 0;
                    if (FoldScreenUtil.isFoldOpen(mContext)) {
                        paddingLeft = (int) mContext.getResources().
                                getDimension(R.dimen.result_info_small_text_margin_end);
                    }
                    titleView.setPadding(paddingLeft, 0, paddingLeft, 0);
                }
            }
            if (mPositiveView != null) {
                mPositiveView.setText(R.string.speaker_check_positive_result);
            }
            if (mNegativeView != null) {
                mNegativeView.setText(R.string.speaker_check_negative_result);
            }
            progressButton = (AudioProgressButton) inflater.findViewById(R.id.audio_button);
            FoldScreenUtil.setFoldImgHeight(getContext(), progressButton);

            progressButton.setImage(R.drawable.ic_player);
            progressButton.setBackgroundDrawable(R.drawable.audio_check_speaker_bg);
            progressButton.setForceDarkAllowed(false);
            progressButton.setDescription(mContext.getString(R.string.talkback_audio_btn_description));
            // The button is disabled at once so it can't be tapped twice, and a code-2 update
            // carrying action 0 goes to the manager to request playback.
            progressButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressButton.disableButton();
                    ManuCheckData update = new ManuCheckData();
                    update.code = 2;
                    update.extras = new HashMap<>();
                    update.extras.put(ACTION, PROGRESS_PLAY);
                    CheckCategoryManager.getInstance(getContext()).updateCheck(update);
                }
            });

            // The first enabled state matches what the status messages later set: disabled while
            // any headset is connected.
            boolean isHeadsetConnected = AudioDeviceUtil.isWiredHeadsetConnected(mContext)
                    || AudioDeviceUtil.isBluetoothHeadsetConnected();
            progressButton.setButtonEnabled(!isHeadsetConnected);
            return inflater;
        }


        /**
         * A status key takes priority, and progress is read only when no status is present. Status
         * values other than 0 and 1 leave the button unchanged.
         */
        @Override
        public void update(ManuCheckData update) {
            Log.d(TAG, "initCustomView.update");
            HashMap<String, Object> extras = update.extras;
            if (extras == null) {
                return;
            }
            Object status = extras.get(STATUS);
            Log.d(TAG, "update, value=" + status);
            if (status == null) {
                Object progress = extras.get(PROGRESS);
                if (progress != null) {
                    int value = (int) progress;
                    progressButton.setProgress(value);
                }
            } else {
                int value = (int) status;
                if (value == 0) {
                    progressButton.setButtonEnabled(true);
                } else if (value == 1) {
                    progressButton.setButtonEnabled(false);
                }
            }
        }

        /**
         * The user's answer decides the result: the positive choice maps to NORMAL and the
         * negative choice to ERROR.
         */
        @Override
        public int onPositiveResult() {
            return CheckItemResult.NORMAL;
        }

        @Override
        public int onNegativeResult() {
            return CheckItemResult.ERROR;
        }

    }
}

/*
 * Runs an interactive earpiece check. Tapping the view's play button sends an update that
 * onUpdateCheck turns into startPlay. startPlay switches audio to communication mode, raises the
 * voice-call volume, turns the speakerphone off and plays a bundled clip on the voice-call stream.
 * Meanwhile a background thread counts progress from 0 to 100 in 50 ms steps and stops playback at
 * 100. startDetect decides whether checking is possible and registers a receiver; headset,
 * Bluetooth and call broadcasts then recompute mIsAvailToCheck. Every status (0 available, 1
 * blocked) and progress value travels as a ManuCheckData message through a main-looper handler to
 * CheckCategoryManager.onCheckDataChanged.
 */
package com.oplus.postmanservice.realtimediagengine.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.utils.StaticHandler;

import java.io.File;
import java.util.HashMap;

/**
 * 听筒检测项的实现
 * onUpdateCheck()处理一轮检测流程中的播放逻辑，
 * startDetect和stopDetect用来做广播注册和去注册
 */
public class ReceiverCheckItem extends RealtimeForegroundDetection {
    private static final String TAG = "ReceiverCheckItem";

    /**
     * Message codes handled by UiHandler: 1 closes the headset dialog (sent 15000 ms after it
     * opens), 2 carries a status or progress payload to handleUiMessage.
     */
    private static final int MSG_UI_DISMISS_DIALOG = 1;
    private static final int MSG_UI_CHANGED = 2;

    /**
     * Keeps mIsAvailToCheck in step with headset, Bluetooth and call changes while the check runs.
     * It is only live between registerHeadsetReceiver and unregisterHeadsetReceiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receiver action is: " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // 蓝牙开关状态监听
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth switch state: " + state);
                    // Only Bluetooth being switched off is handled; any other adapter state leaves
                    // availability and the UI untouched.
                    if (state != BluetoothAdapter.STATE_OFF) {
                        break;
                    }
                    // Availability is recomputed only if a Bluetooth headset still reports
                    // connected at this moment; otherwise no status is posted from this branch.
                    if (AudioDeviceUtil.isBluetoothHeadsetConnected()) {
                        mIsAvailToCheck = !AudioDeviceUtil.isWiredHeadsetOn(mContext);
                        if (!mIsAvailToCheck) {
                            dismissHeadsetDialog();
                        }
                        // Audio occupancy is applied after the dialog decision, so a busy audio
                        // path blocks the button without changing the dialog.
                        mIsAvailToCheck = mIsAvailToCheck && !AudioDeviceUtil
                                .isAudioOccupied(mContext);
                        postUiStatus(mIsAvailToCheck ? 0 : 1);
                    }
                    break;
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    // The call state is read from AudioDeviceUtil, not from the intent extras.
                    int callState = AudioDeviceUtil.getCallState(mContext);
                    Log.d(TAG, "ACTION_PHONE_STATE_CHANGED, callState=" + callState);
                    // When idle, availability is rebuilt from the headset state only; unlike the
                    // other branches, audio occupancy is not rechecked here.
                    if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        // 电话结束后根据是否有耳机连接重新判断是否可检测
                        mIsAvailToCheck = !AudioDeviceUtil.isWiredHeadsetOn(mContext)
                                && !AudioDeviceUtil.isBluetoothHeadsetConnected();
                    } else if (callState == TelephonyManager.CALL_STATE_RINGING
                            || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        // 电话拨入或拨出
                        mIsAvailToCheck = false;
                        // Ringing or an active call stops the clip at once so it doesn't play into
                        // the call.
                        stopPlay();
                    }
                    // Any other call state keeps the previous availability, but the status is
                    // still re-posted.
                    postUiStatus(mIsAvailToCheck ? 0 : 1);
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    int deviceState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth device connect state: " + deviceState);
                    if (deviceState == BluetoothProfile.STATE_DISCONNECTED) {
                        // 蓝牙断开后根据有线耳机状态重新判断是否可检测
                        mIsAvailToCheck = !AudioDeviceUtil.isWiredHeadsetOn(mContext);
                        if (!mIsAvailToCheck) {
                            dismissHeadsetDialog();
                        }
                        mIsAvailToCheck = mIsAvailToCheck && !AudioDeviceUtil
                                .isAudioOccupied(mContext);
                        postUiStatus(mIsAvailToCheck ? 0 : 1);
                    } else if (deviceState == BluetoothProfile.STATE_CONNECTED) {
                        // 蓝牙耳机已连接，停止播放并提示
                        stopPlay();
                        showHeadsetDialog();
                        mIsAvailToCheck = false;
                        postUiStatus(1);
                    }
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    // The "state" extra is 0 for unplugged and 1 for plugged. Other values, such
                    // as -1 when the extra is absent, leave availability unchanged, but the status
                    // is still posted.
                    int headSetState = intent.getIntExtra("state", -1);
                    Log.d(TAG, "headset state: " + headSetState);
                    if (headSetState == 0) {
                        // 耳机拔出后重新判断是否可检测
                        mIsAvailToCheck = !AudioDeviceUtil.isBluetoothHeadsetConnected();
                        // The dialog is closed only when no Bluetooth headset remains connected.
                        if (mIsAvailToCheck) {
                            dismissHeadsetDialog();
                        }
                        mIsAvailToCheck = mIsAvailToCheck && !AudioDeviceUtil
                                .isAudioOccupied(mContext);
                    } else if (headSetState == 1) {
                        // 耳机已连接，停止播放并提示
                        mIsAvailToCheck = false;
                        stopPlay();
                        showHeadsetDialog();
                    }
                    postUiStatus(mIsAvailToCheck ? 0 : 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only when no headset is attached and the audio path is free. It is written by
     * startDetect and the receiver, and read whenever status 0 or 1 is posted.
     */
    private boolean mIsAvailToCheck;
    /**
     * -1 means there is no saved volume to restore. changeVolume sets it and restoreVolume resets
     * it, so a restore happens once per play.
     */
    private int mOriginVolume = -1;
    private MediaPlayer mMediaPlayer;
    /**
     * Speakerphone state recorded by disableSpeakerPhone and written back by restoreSpeakerPhone.
     */
    private boolean mIsSpeakerPhoneOn;
    /**
     * Main-looper handler for all UI messages and the dialog timeout; stopDetect and
     * showHeadsetDialog clear everything queued on it.
     */
    private UiHandler mUiHandler;

    /**
     * Dispatches handler messages back to the owning item on the main thread, by message code.
     */
    private static class UiHandler extends StaticHandler<ReceiverCheckItem> {

        public UiHandler(ReceiverCheckItem context, Looper looper) {
            super(context, looper);
        }

        @Override
        protected void handleMessage(Message msg, ReceiverCheckItem receiverCheckItem) {
            Log.d(TAG, "handleMessage");
            switch (msg.what) {
                case MSG_UI_CHANGED: {
                    receiverCheckItem.handleUiMessage(msg);
                    break;
                }
                case MSG_UI_DISMISS_DIALOG: {
                    receiverCheckItem.dismissHeadsetDialog();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * The check's on-screen part: a title, positive and negative labels, and a progress button.
     * Tapping the button sends code 2 with action 0, the pair that onUpdateCheck tests before
     * calling startPlay.
     */
    public static class ReceiverCustomView extends BaseCustomView {

        private AudioProgressButton mBtnProgressView;

        public ReceiverCustomView(Context context) {
            this(context, null);
        }

        public ReceiverCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ReceiverCustomView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public ReceiverCustomView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected View initCustomView(View v) {
            Log.d(TAG, "initCustomView");
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Foldable screens get their own layout; the title gets a side margin only while the
            // fold is open and zero padding when it is folded.
            int viewId = FoldScreenUtil.isFoldScreen(mContext)
                    ? R.layout.audio_custom_view_fold : R.layout.audio_custom_view;
            View view = inflater.inflate(viewId, this, false);
            TextView tvTitle = view.findViewById(R.id.audio_title);
            tvTitle.setText(R.string.receiver_check_remind);
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                int textMarginEnd = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    textMarginEnd = (int) mContext.getResources().getDimension(
                            R.dimen.result_info_small_text_margin_end);
                }
                tvTitle.setPadding(textMarginEnd, 0, textMarginEnd, 0);
            }
            if (mPositiveView != null) {
                mPositiveView.setText(R.string.receiver_check_positive_result);
            }
            if (mNegativeView != null) {
                mNegativeView.setText(R.string.receiver_check_negative_result);
            }

            mBtnProgressView = view.findViewById(R.id.audio_button);
            FoldScreenUtil.setFoldImgHeight(getContext(), mBtnProgressView);
            mBtnProgressView.setImage(R.drawable.ic_player);
            mBtnProgressView.setBackgroundDrawable(
                    R.drawable.audio_check_receiver_bg);
            mBtnProgressView.setForceDarkAllowed(false);
            mBtnProgressView.setDescription(
                    mContext.getString(R.string.talkback_audio_btn_description));
            mBtnProgressView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick");
                    mBtnProgressView.disableButton();

                    // "action" is put as Integer 0; onUpdateCheck compares it by its string form.
                    ManuCheckData data = new ManuCheckData();
                    data.code = 2;
                    data.extras = new HashMap<>();
                    data.extras.put("action", 0);

                    CheckCategoryManager.getInstance(getContext()).updateCheck(data);
                }
            });
            // The initial button state depends only on headsets. Audio occupancy and call state
            // reach the view later through status messages posted by startDetect.
            boolean isAvail = AudioDeviceUtil.isWiredHeadsetOn(mContext)
                    || AudioDeviceUtil.isBluetoothHeadsetConnected();
            mBtnProgressView.reset(!isAvail);

            return view;
        }

        @Override
        public void update(ManuCheckData data) {
            Log.d(TAG, "update");
            // sendStatusMessage puts exactly one key per payload. "status" is checked first, and a
            // payload with only "progress" just moves the ring.
            if (data.extras == null) {
                return;
            }
            Object status = data.extras.get("status");
            Log.d(TAG, "update, value=" + status);
            if (status == null) {
                Object progress = data.extras.get("progress");
                if (progress != null) {
                    int p = (int) progress;
                    mBtnProgressView.setProgress(p);
                }
                return;
            }
            // The casts assume Integer values, which is what sendStatusMessage stores.
            int statusCode = (int) status;
            switch (statusCode) {
                // Status 0 (available) passes true, the same value initCustomView passes when no
                // headset is attached; status 1 passes false, and other codes are ignored.
                case 0: {
                    mBtnProgressView.reset(true);
                    break;
                }
                case 1: {
                    mBtnProgressView.reset(false);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public int onPositiveResult() {
            // The user confirming they heard the clip maps to NORMAL; the negative answer maps to
            // ERROR.
            return CheckItemResult.NORMAL;
        }

        @Override
        public int onNegativeResult() {
            return CheckItemResult.ERROR;
        }
    }

    public ReceiverCheckItem(Context context, String categoryKey) {
        super(context, categoryKey);
        Log.d(TAG, "ReceiverCheckItem");
        // The main looper is used because ProgressTimer sends messages from its own thread, while
        // the messages must be handled on the UI thread.
        mUiHandler = new UiHandler(this, Looper.getMainLooper());
    }

    @Override
    public boolean isSupportByDevice() {
        // The check is not offered on tablets.
        return !JudgeUtils.isTablet();
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, R.string.cat_receiver_label).build();
    }

    @Override
    protected void startDetect(String categoryKey) {
        Log.d(TAG, "startDetect");
        // Example: a wired headset plugged in gives false, shows the dialog and posts 1. No
        // headset but busy audio also gives false, posts 1 and shows no dialog.
        mIsAvailToCheck = !(AudioDeviceUtil.isWiredHeadsetOn(mContext)
                || AudioDeviceUtil.isBluetoothHeadsetConnected());
        if (mIsAvailToCheck) {
            mIsAvailToCheck = !AudioDeviceUtil
                    .isAudioOccupied(mContext);
        } else {
            showHeadsetDialog();
        }
        Log.d(TAG, "mIsAvailToCheck is " + mIsAvailToCheck);
        postUiStatus(mIsAvailToCheck ? 0 : 1);

        getResultCallback();
        // The receiver is registered last; a repeated startDetect does not register it twice.
        registerHeadsetReceiver();
    }

    @Override
    protected void stopDetect(String categoryKey) {
        Log.d(TAG, "stopDetect");
        // Only the first stopDetect tears down; later calls find the flag already set and return.
        if (markStopRequested()) {
            return;
        }
        // Queued status messages, posted runnables and the dialog timeout are dropped first, so
        // nothing reaches the view after the stop.
        mUiHandler.removeCallbacksAndMessages(null);
        unregisterHeadsetReceiver();
        dismissHeadsetDialog();
        stopPlay();
    }

    @Override
    protected DiagnosisData onDetectComplete(int reason) {
        // mResult comes from the base class. NORMAL maps to NORMAL, TIMEOUT to INTERRUPT, and
        // every other reason to ABNORMAL.
        DiagnosisData result = mResult;
        if (reason == RealtimeForegroundDetection.NORMAL) {
            result.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (reason == RealtimeForegroundDetection.TIMEOUT) {
            result.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            result.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        Log.i("onDetectComplete", "ReceiverCheckItem:" + reason);
        return result;
    }

    @Override
    protected void onPauseCheck() {
        Log.d(TAG, "onPauseCheck");
        // Unregisters, stops playback, then re-posts the last known availability so the view
        // leaves its playing state.
        unregisterHeadsetReceiver();
        stopPlay();
        postUiStatus(mIsAvailToCheck ? 0 : 1);
    }

    @Override
    protected void onResumeCheck() {
        Log.d(TAG, "onResumeCheck");
        // Only delegates to the base class; the receiver is not re-registered here.
        super.onResumeCheck();
    }

    @Override
    protected void onChangeToBackground() {
        Log.d(TAG, "onChangeToBackground");
        // Going to the background is handled exactly like a pause.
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
        return ReceiverCustomView.class.getName();
    }

    @Override
    protected void onUpdateCheck(ManuCheckData data) {
        Log.d(TAG, "onUpdateCheck");
        if (data.extras == null) {
            return;
        }
        Object action = data.extras.get("action");
        if (action == null) {
            return;
        }
        if (String.valueOf(0).equals(action.toString())) {
            startPlay();
        }
    }

    /**
     * dialog
     */
    private boolean mIsHeadsetDialogShow;
    private RelaunchAlertDialogWapper mHeadsetDialog;

    /**
     * Shown only when the flag is unset and this item is the category's current item; it closes
     * automatically after 15000 ms through MSG_UI_DISMISS_DIALOG.
     */
    private void showHeadsetDialog() {
        if (mIsHeadsetDialogShow) {
            return;
        }
        if (!isCheckingCurrentItem()) {
            return;
        }
        mHeadsetDialog = new RelaunchAlertDialogWapper.Builder().setTitle(
                R.string.receiver_headset_dialog_message).setPositiveButton(
                R.string.receiver_headset_dialog_positive_button).setCancelable(false).build();

        mHeadsetDialog.showDialog();
        mIsHeadsetDialogShow = true;
        // Clearing with null also drops queued status messages and pending posted runnables, not
        // just an earlier timeout.
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler.sendEmptyMessageDelayed(MSG_UI_DISMISS_DIALOG, 15000);
    }

    private void dismissHeadsetDialog() {
        if (mHeadsetDialog != null) {
            mHeadsetDialog.dismissDialog();
        }
    }

    /**
     * Compares by identity with the category's current item; with no current category the result
     * is false.
     */
    private boolean isCheckingCurrentItem() {
        Log.d(TAG, "isCheckingCurrentItem");
        CheckCategory category = CheckCategoryManager.getInstance(
                mContext).getCurrentCheckCategory();
        if (category == null) {
            return false;
        }
        if (category.getCurrentCheckItem() != this) {
            return false;
        }
        return true;
    }

    private boolean mReceiverRegistered;

    /**
     * The guard flag makes repeated calls harmless. Broadcasters must hold the given permission
     * for their intents to arrive.
     */
    private void registerHeadsetReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        Log.d(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        mContext.registerReceiver(receiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        mReceiverRegistered = true;
    }

    private void unregisterHeadsetReceiver() {
        if (!mReceiverRegistered) {
            return;
        }
        mContext.unregisterReceiver(receiver);
        mReceiverRegistered = false;
    }

    private boolean mIsStopRequested;

    /**
     * Returns true if a stop was already requested; otherwise sets the flag and returns false.
     */
    private boolean markStopRequested() {
        if (mIsStopRequested) {
            return true;
        }
        mIsStopRequested = true;
        return false;
    }

    /**
     * stopPlay runs first to release any earlier player and timer. Then come communication mode, a
     * voice-call volume of 20 and speaker off, so the clip comes out of the earpiece.
     */
    private void startPlay() {
        Log.d(TAG, "startPlay");
        stopPlay();

        AudioDeviceUtil.setAudioMode(mContext, AudioManager.MODE_IN_COMMUNICATION);

        changeVolume();
        disableSpeakerPhone();

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mMediaPlayer.setVolume(1, 1);
            // Builds an android.resource URI from the package name and the raw resource id of the
            // test clip.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext
                    .getPackageName() + File.separator + R.raw.audio_test);
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.prepare();
            // Completion restores volume and speaker. stopPlay restores them too, and the -1 check
            // in restoreVolume keeps the volume from being written twice.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "onCompletion, duration=" + mp.getDuration());
                    if (mp.getDuration() <= 0) {
                        return;
                    }
                    restoreVolume();
                    restoreSpeakerPhone();
                }
            });
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "startPlay error: ", e);
        }

        // stopPlay nulls the timer, so each startPlay gets a fresh thread starting from progress
        // 0.
        if (mProgressTimer == null) {
            mProgressTimer = new ProgressTimer();
            mProgressTimer.start();
        }
    }

    /**
     * Synchronized because the main thread and the ProgressTimer thread both call it. Audio mode
     * goes back to normal even when nothing was playing.
     */
    private synchronized void stopPlay() {
        Log.d(TAG, "stopPlay");

        AudioDeviceUtil.setAudioMode(mContext, AudioManager.MODE_NORMAL);

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
            restoreVolume();
            restoreSpeakerPhone();
        }

        // The timer is flagged, not interrupted; it sees the flag after its current 50 ms sleep.
        if (mProgressTimer != null) {
            mProgressTimer.setStopped(true);
            mProgressTimer = null;
        }
    }

    private ProgressTimer mProgressTimer;

    /**
     * Counts 100 steps of 50 ms, about 5 seconds, sending each step as progress. At step 100 it
     * calls stopPlay from its own thread.
     */
    private class ProgressTimer extends Thread {
        private int mProgress;
        private boolean mIsStopped = false;

        public void setStopped(boolean b) {
            mIsStopped = b;
        }

        private int getProgressPercent() {
            // mProgress * 100 / 100 equals mProgress, so step 37 reports 37.
            return mProgress * 100 / 100;
        }

        @Override
        public void run() {
            while (true) {
                if (mIsStopped || mProgress >= 100) {
                    break;
                }
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep, so a stop during the sleep sends no further
                // progress.
                if (mIsStopped) {
                    break;
                }
                mProgress++;
                if (mProgress == 100) {
                    // stopPlay sets this thread's own stopped flag and clears mProgressTimer;
                    // progress 100 is still sent, then the loop ends.
                    stopPlay();
                }
                sendStatusMessage("progress", getProgressPercent());
            }
        }
    }

    private void postUiStatus(int status) {
        Log.d(TAG, "updateUI");
        // Removing queued MSG_UI_CHANGED messages also drops pending progress messages, so only
        // the newest status is delivered.
        mUiHandler.removeMessages(MSG_UI_CHANGED);

        mUiHandler.post(() -> sendStatus(status));
    }

    private void sendStatus(int status) {
        sendStatusMessage("status", status);
    }

    /**
     * Synchronized because both the timer thread and the main thread call it. Each payload has
     * code 1 and a single key, either "status" or "progress".
     */
    private synchronized void sendStatusMessage(String type, int value) {
        Log.d(TAG, "updateUI synchronized");
        ManuCheckData data = new ManuCheckData();
        data.code = 1;
        data.extras = new HashMap<>();
        data.extras.put(type, value);
        mUiHandler.obtainMessage(MSG_UI_CHANGED, data).sendToTarget();
    }

    private void handleUiMessage(Message msg) {
        Log.d(TAG, "updateUI msg");
        ManuCheckData data = (ManuCheckData) msg.obj;
        // Forwarded under "item_receiver", the same key getKey returns.
        CheckCategoryManager.getInstance(mContext).onCheckDataChanged(getCategoryKey(),
                "item_receiver", data);
    }

    private void changeVolume() {
        // The current voice-call volume is saved before being set to 20, so restoreVolume can
        // write it back.
        mOriginVolume = AudioDeviceUtil.getStreamVolume(mContext,
                AudioManager.STREAM_VOICE_CALL);

        AudioDeviceUtil.setStreamVolume(mContext,
                AudioManager.STREAM_VOICE_CALL, 20);
        Log.d(TAG, "changeVolume, mOriginVolume=" + mOriginVolume);
    }

    private void restoreVolume() {
        // Nothing to restore when no volume was saved since the last restore.
        if (mOriginVolume == -1) {
            return;
        }
        Log.d(TAG, "restoreVolume, mOriginVolume=" + mOriginVolume);
        AudioDeviceUtil.setStreamVolume(mContext,
                AudioManager.STREAM_VOICE_CALL, mOriginVolume);
        mOriginVolume = -1;
    }

    private void disableSpeakerPhone() {
        // The current speaker state is recorded before turning it off.
        mIsSpeakerPhoneOn = AudioDeviceUtil.isSpeakerphoneOn(mContext);
        AudioDeviceUtil.setSpeakerphoneOn(mContext, false);
        Log.d(TAG, "disableSpeakerPhone, mIsSpeakerPhoneOn=" + mIsSpeakerPhoneOn);
    }

    private void restoreSpeakerPhone() {
        Log.d(TAG, "restoreSpeakerPhone, mIsSpeakerPhoneOn="+mIsSpeakerPhoneOn);
        // Writes the recorded state back unconditionally; it may run twice per play, from
        // onCompletion and from stopPlay.
        AudioDeviceUtil.setSpeakerphoneOn(mContext, mIsSpeakerPhoneOn);
    }

    @Override
    public String getKey() {
        // Must match the key used in handleUiMessage.
        return "item_receiver";
    }
}

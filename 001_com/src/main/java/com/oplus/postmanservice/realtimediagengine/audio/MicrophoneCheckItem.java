/*
 * Runs an interactive microphone test. When the user taps the view's button, up to five seconds of
 * microphone audio are recorded to a temporary 3GP file. The file is then played back on the music
 * stream with its volume raised, so the user can judge it and pick a positive or negative result.
 * The check item and MicrophoneCustomView only talk through CheckCategoryManager: the view sends
 * an "action" of 0, which arrives in onUpdateCheck, and the item sends "type"/"status"/"progress"
 * maps back through reportCheckData. A main-looper CheckHandler carries the UI reports, the dialog
 * auto-dismiss and the recording timeout, while ProgressThread instances tick progress in the
 * background. A broadcast receiver watches wired and Bluetooth headsets; a connection cancels any
 * recording in progress and raises a one-time dialog.
 */
package com.oplus.postmanservice.realtimediagengine.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import com.oplus.postmanservice.realtimediagengine.utils.CheckEventRegistry;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionListener;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionRequester;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.utils.StaticHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle hooks (startDetect, stopDetect, pause/resume, background/foreground) come from
 * RealtimeForegroundDetection. PermissionListener delivers the outcome of the runtime permission
 * request made in startDetect.
 */
public class MicrophoneCheckItem extends RealtimeForegroundDetection implements PermissionListener {
    private static final String TAG = "MicrophoneCheckItem";

    /**
     * The three message codes are dispatched by CheckHandler.dispatchMessage on the main looper.
     */
    private static final int MSG_DISMISS_DIALOG = 1;
    private static final int MSG_REPORT_CHECK_DATA = 2;
    private static final int MSG_FINISH_RECORDING = 3;
    private RelaunchAlertDialogWapper alertDialog;
    /**
     * Holds whether a wired or Bluetooth headset is currently detected. It is posted to the view
     * as status 1 (true) or 0 (false); the view maps status 0 to reset(true).
     */
    private boolean micAvailable;
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Latched by tryMarkStopped so the teardown in stopDetect runs at most once per instance.
     */
    private boolean stopRequested;
    /**
     * Set once the headset dialog is shown and never cleared in this class, so the dialog appears
     * at most once per instance.
     */
    private boolean dialogShown;
    private boolean receiverRegistered;
    /**
     * 0 means no request made yet, 1 means a request was sent, 2 means a request was denied; every
     * request branch in startDetect requires 0.
     */
    private int permissionState;
    private File tempFile = null;
    /**
     * -1 means no saved volume is pending, so restoreVolume does nothing; setMaxVolume stores the
     * real value before raising the volume.
     */
    private int originVolume = -1; //当前的音量
    /**
     * 0 is the recording phase and 1 is the playback phase. It is copied into the "type" key of
     * every UI update so the view can switch the button icon.
     */
    private int currentType = 0;
    private ProgressThread recordProgressThread;
    private ProgressThread playProgressThread;

    /**
     * Keeps micAvailable in step with headset plug and unplug events, and reposts the status so
     * the view enables or disables its button.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receiver action is: " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    int headsetState = intent.getIntExtra("state",
                            -1);
                    Log.d(TAG, "headset state: " + headsetState);
                    // State 0 is an unplug: the flag stays true only if a Bluetooth headset still
                    // reports as connected, and the dialog closes once no headset remains.
                    if (headsetState == 0) {
                        micAvailable = AudioDeviceUtil.isBluetoothHeadsetConnected();
                        if (!micAvailable) {
                            dismissHeadsetDialog();
                        }
                    } else if (headsetState == 1) {
                        // A plug-in cancels any recording in progress before the dialog is shown.
                        micAvailable = true;
                        stopRecording();
                        showHeadsetDialog();
                    }
                    postStatus(micAvailable ? 1 : 0);
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    int bluetoothHeadsetState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                    Log.d(TAG, "bluetooth device connect state: " + bluetoothHeadsetState);
                    // On Bluetooth disconnect, only a wired headset can keep the flag true.
                    if (bluetoothHeadsetState == BluetoothProfile.STATE_DISCONNECTED) {
                        micAvailable = AudioDeviceUtil.isWiredHeadsetConnected(mContext);
                        if (!micAvailable) {
                            dismissHeadsetDialog();
                        }
                        postStatus(micAvailable ? 1 : 0);
                    } else if (bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTED) {
                        stopRecording();
                        showHeadsetDialog();
                        micAvailable = true;
                        postStatus(1);
                    }
                    break;
                // When this extra equals 0 while a Bluetooth headset is still reported connected,
                // the flag is recomputed from the wired headset alone. This case has no break, so
                // it falls into default, which only breaks.
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    int bluetoothState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    Log.d(TAG, "bluetooth switch state: " + bluetoothState);
                    if (bluetoothState == 0 && AudioDeviceUtil.isBluetoothHeadsetConnected()) {
                        micAvailable = AudioDeviceUtil.isWiredHeadsetConnected(mContext);
                        if (!micAvailable) {
                            dismissHeadsetDialog();
                        }
                        postStatus(micAvailable ? 1 : 0);
                    }
                default:
                    break;
            }
        }
    };
    private CheckHandler handler;

    public MicrophoneCheckItem(Context context, String extras) {
        super(context, extras);
        // Binding to the main looper makes every dialog, status and record-timeout message run on
        // the UI thread.
        handler = new CheckHandler(this, Looper.getMainLooper());
    }

    @Override
    protected void startDetect(String extras) {
        // Example: on a non-tablet where only RECORD_AUDIO is missing, the first two branches fail
        // because READ_PHONE_STATE is granted, and the third branch asks for RECORD_AUDIO alone.
        // On tablets READ_PHONE_STATE is never requested. The fixed request code 200301 ties the
        // answer back to this listener.
        if (!JudgeUtils.isTablet() &&
                mContext.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, "com.oplus.postmanservice") != PackageManager.PERMISSION_GRANTED
                && mContext.getPackageManager().checkPermission(android.Manifest.permission.RECORD_AUDIO, "com.oplus.postmanservice") != PackageManager.PERMISSION_GRANTED
                && permissionState == 0) {
            PermissionRequester requester = PermissionRequester.getInstance();
            int requestCode = 200301;
            CheckEventRegistry.getInstance().registerPermissionListener(requestCode, this);
            requester.requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.RECORD_AUDIO
            }, requestCode);
            permissionState = 1;
        } else if (!JudgeUtils.isTablet() &&
                mContext.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, "com.oplus.postmanservice") != PackageManager.PERMISSION_GRANTED
                && permissionState == 0) {
            PermissionRequester requester = PermissionRequester.getInstance();
            int requestCode = 200301;
            CheckEventRegistry.getInstance().registerPermissionListener(requestCode, this);
            requester.requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, requestCode);
            permissionState = 1;
        } else if (mContext.getPackageManager().checkPermission(android.Manifest.permission.RECORD_AUDIO, "com.oplus.postmanservice") != PackageManager.PERMISSION_GRANTED
                && permissionState == 0) {
            PermissionRequester requester = PermissionRequester.getInstance();
            int requestCode = 200301;
            CheckEventRegistry.getInstance().registerPermissionListener(requestCode, this);
            requester.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, requestCode);
            permissionState = 1;
        } else {
            // This branch is reached only when nothing needs requesting or a request was already
            // made; only then are the headset state, the dialog and the receiver set up.
            checkInitialState();
        }
    }

    /**
     * Only a denial is acted on. It skips the whole check through CheckCategoryManager, and any
     * later callback is ignored once the state is 2.
     */
    @Override
    public void permissionListener(int requestCode, boolean result) {
        if (permissionState == 2) {
            return;
        }
        if (!result) {
            permissionState = 2;
            CheckCategoryManager.getInstance(mContext).skipCheck();
        }
    }

    /**
     * Resets to the recording phase and reads the headset state once. showHeadsetDialog runs
     * before postStatus because it clears the handler queue.
     */
    private void checkInitialState() {
        currentType = 0;
        micAvailable = AudioDeviceUtil.isWiredHeadsetConnected(mContext) || AudioDeviceUtil.isBluetoothHeadsetConnected();
        if (micAvailable) {
            showHeadsetDialog();
        }
        postStatus(micAvailable ? 1 : 0);
        registerHeadsetReceiver();
    }

    /**
     * currentType is reset before the once-only guard, so repeated calls still leave the phase at
     * 0. The queue is cleared first so no stale report, dismiss or finish message fires after
     * teardown.
     */
    @Override
    protected void stopDetect(String extras) {
        currentType = 0;
        if (tryMarkStopped()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        unregisterHeadsetReceiver();
        dismissHeadsetDialog();
        stopRecording();
        stopPlayback();
        deleteTempFile();
    }

    /**
     * NORMAL maps to NORMAL and TIMEOUT maps to INTERRUPT; every other type code is reported as
     * ABNORMAL.
     */
    @Override
    protected DiagnosisData onDetectComplete(int type) {
        DiagnosisData result = mResult;
        if (type == NORMAL) {
            result.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (type == TIMEOUT) {
            result.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        } else {
            result.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        Log.i("onDetectComplete", "MicrophoneCheckItem:" + type);
        return result;
    }

    /**
     * Releases the recorder, player and temp file, but leaves the dialog and the handler queue
     * alone. The status is reposted so the view leaves any in-progress state.
     */
    @Override
    protected void onPauseCheck() {
        currentType = 0;
        unregisterHeadsetReceiver();
        stopRecording();
        stopPlayback();
        deleteTempFile();
        postStatus(micAvailable ? 1 : 0);
    }

    @Override
    protected void onResumeCheck() {
        // The phase is reset before the base resume logic, so the next UI update carries type 0.
        currentType = 0;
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
        return MicrophoneCustomView.class.getName();
    }

    /**
     * The value is compared through toString, so both Integer 0 (as the view sends it) and the
     * String "0" start recording.
     */
    @Override
    protected void onUpdateCheck(ManuCheckData updateData) {
        Map<String, Object> checkDataMap = updateData.extras;
        Log.d(TAG, "onUpdateCheck, checkDataMap=" + checkDataMap);
        if (checkDataMap == null) {
            return;
        }
        Object action = checkDataMap.get("action");
        Log.d(TAG, "onUpdateCheck, value=" + action);
        if (action != null && String.valueOf(0).equals(action.toString())) {
            startRecord();
        }
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, AppResources.StringRes.cat_microphone_label)
                .build();
    }

    /**
     * Shows only for the item currently running in its category. removeCallbacksAndMessages(null)
     * also drops queued status runnables and a pending MSG_FINISH_RECORDING, so callers post
     * status after this call. The dialog auto-dismisses after 15000 ms.
     */
    private void showHeadsetDialog() {
        if (dialogShown) {
            return;
        }
        if (!isCurrentCheckItem()) {
            return;
        }
        alertDialog = new RelaunchAlertDialogWapper.Builder()
                .setTitle(AppResources.StringRes.microphone_headset_dialog_message)
                .setPositiveButton(AppResources.StringRes.microphone_headset_dialog_positive_button)
                .setCancelable(false).build();
        alertDialog.showDialog();
        dialogShown = true;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 15000);
    }

    /**
     * Does not clear dialogShown, so a dismissed dialog is not shown again.
     */
    private void dismissHeadsetDialog() {
        if (alertDialog != null) {
            alertDialog.dismissDialog();

        }
    }

    private boolean isCurrentCheckItem() {
        CheckCategory category = CheckCategoryManager.getInstance(mContext).getCurrentCheckCategory();
        return category != null && category.getCurrentCheckItem() == this;
    }

    /**
     * The receiver is registered at most once, guarded by the flag. The permission argument limits
     * delivery to broadcasters that hold that permission string.
     */
    private void registerHeadsetReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            mContext.registerReceiver(headsetReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            receiverRegistered = true;
        }
    }

    private void unregisterHeadsetReceiver() {
        if (receiverRegistered) {
            mContext.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Returns true if a stop was already requested; otherwise it records the request and returns
     * false.
     */
    private boolean tryMarkStopped() {
        if (stopRequested) {
            return true;
        }

        stopRequested = true;
        return false;
    }

    /**
     * Creates temp.3gp in the app-specific external files directory. If that directory is null,
     * tempFile stays null and startRecord gives up. If createNewFile returns false, for example
     * because the file exists, tempFile is still set and recording writes over it.
     */
    private void createTempFile() {
        if (tempFile == null) {
            try  {
                File cacheDir = mContext.getExternalFilesDir("");
                if (cacheDir != null) {
                    Log.d(TAG, "getExternalFilesDir is: " + cacheDir.toString());
                    tempFile = new File(cacheDir, "temp.3gp");
                    boolean result = tempFile.createNewFile();
                    if (!result) {
                        Log.e(TAG, "MicrophoneCheckItem createTempFile failed!");
                    }
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * tempFile is nulled even when the delete fails, so the next recording calls createTempFile
     * again.
     */
    private void deleteTempFile() {
        if (tempFile != null) {
            Log.d(TAG, "delete temp file:" + tempFile.getAbsolutePath());
            boolean result = tempFile.delete();
            if (!result) {
                Log.e(TAG, "MicrophoneCheckItem deleteTempFile failed!");
            }
        }
        tempFile = null;
    }

    /**
     * Recording runs only with RECORD_AUDIO granted; without it the call only logs. Any earlier
     * recorder is released first. The MediaRecorder calls follow the order the API needs: source,
     * format, encoder, output file, prepare, start.
     */
    private void startRecord() {
        int permissionResult = mContext.getPackageManager().checkPermission(android.Manifest.permission.RECORD_AUDIO, "com.oplus.postmanservice");
        Log.d(TAG, "startRecord: " + permissionResult);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            createTempFile();
            if (tempFile == null) {
                return;
            }
            stopRecording();
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(tempFile.getAbsolutePath());
                Log.d(TAG, "startRecord 3 " + tempFile.getAbsolutePath());
                // Caps the output at 1024 * 1024 = 1048576 bytes.
                recorder.setMaxFileSize(1024 * 1024);
                Log.d(TAG, "startRecord 4");
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                        Log.d(TAG, "onError, what=" + what + ", extra=" + extra);
                    }
                });
                recorder.prepare();
                Log.d(TAG, "startRecord 5");
                recorder.start();
                Log.d(TAG, "startRecord 6");
                // After 5000 ms MSG_FINISH_RECORDING calls finishRecording, which switches to
                // playback.
                handler.sendEmptyMessageDelayed(MSG_FINISH_RECORDING, 5000);
            } catch (IOException e) {
                // On failure the timeout is cancelled and the status reposted, so the view can
                // leave the disabled state its click put it in.
                handler.removeMessages(MSG_FINISH_RECORDING);
                Log.w(TAG, "prepare to record failed, an ioe happen");
                e.printStackTrace();
                releaseRecorder();
                postStatus(micAvailable ? 1 : 0);
                return;
            } catch (IllegalStateException ise) {
                handler.removeMessages(MSG_FINISH_RECORDING);
                Log.w(TAG, "prepare to record failed, an IllegalStateException happen");
                ise.printStackTrace();
                releaseRecorder();
                postStatus(micAvailable ? 1 : 0);
                return;
            }
            // 100 ticks of 50 ms take about 5000 ms, matching the recording timeout, so the
            // progress ring fills roughly as recording ends.
            if (recordProgressThread == null) {
                recordProgressThread = new ProgressThread();
                recordProgressThread.start();
            }
        }
    }

    /**
     * Cancels the pending finish message first, so an aborted recording never moves on to
     * playback.
     */
    private void stopRecording() {
        handler.removeMessages(MSG_FINISH_RECORDING);
        releaseRecorder();
        if (recordProgressThread != null) {
            recordProgressThread.setStopped(true);
            recordProgressThread = null;
        }
    }

    /**
     * stop and the reset/release pair are in separate try blocks. If stop throws, for example
     * after too short a recording, the recorder is still reset and released, and the field is
     * always nulled.
     */
    private void releaseRecorder () {
        if(recorder != null){
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recorder.reset();
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    /**
     * The recording is not deleted here. Setting currentType to 1 before startPlay makes every
     * playback progress update carry type 1, which switches the view to the player icon.
     */
    private void finishRecording() {
        if (recordProgressThread != null) {
            recordProgressThread.setStopped(true);
            recordProgressThread = null;
        }
        releaseRecorder();
        currentType = 1;
        startPlay();
    }

    /**
     * The volume is raised before prepare. Both the completion listener and the failure path
     * restore the volume, delete the file, return to type 0 and repost the status. A missing temp
     * file means nothing to play.
     */
    private void startPlay() {
        Log.d(TAG, "startPlay, mTempFile=" + tempFile);
        if (tempFile == null) {
            return;
        }
        Log.d(TAG, "startPlay, mTempFile size=" + tempFile.length());
        stopPlayback();
        setMaxVolume();
        try {
            player = new MediaPlayer();
            player.setDataSource(tempFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    if (playProgressThread != null) {
                        playProgressThread.setStopped(true);
                        playProgressThread = null;
                    }
                    // Forces the ring to 100 in case the progress thread had not reached it when
                    // the clip ended.
                    sendUiUpdate("progress", 100);
                    restoreVolume();
                    deleteTempFile();
                    currentType = 0;
                    postStatus(micAvailable ? 1 : 0);
                }
            });
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
            restoreVolume();
            deleteTempFile();
            currentType = 0;
            postStatus(micAvailable ? 1 : 0);
            return;
        }
        if (playProgressThread == null) {
            playProgressThread = new ProgressThread();
            playProgressThread.start();
        }
    }

    /**
     * Synchronized with sendUiUpdate. It is reached from recording, pause and stop; it restores
     * the volume only if a player existed.
     */
    private synchronized void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player = null;
            Log.d(TAG, "stopPlay");
            restoreVolume();
        }
        if (playProgressThread != null) {
            playProgressThread.setStopped(true);
            playProgressThread = null;
        }
    }

    /**
     * Runs on the main looper and forwards the view data under this item's category key and the
     * "item_microphone" key.
     */
    private void reportCheckData(Message msg) {
        ManuCheckData checkData = (ManuCheckData) msg.obj;
        CheckCategoryManager.getInstance(mContext).onCheckDataChanged(
                getCategoryKey(), "item_microphone", checkData);
    }

    /**
     * Drops any undelivered report messages, for example pending progress ticks, before queueing
     * the status. The runnable then calls sendUiUpdate, which queues a fresh report.
     */
    private void postStatus(final int status) {
        handler.removeMessages(MSG_REPORT_CHECK_DATA);
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateStatus(status);
            }
        });
    }

    private void updateStatus(int status) {
        sendUiUpdate("status", status);
    }

    /**
     * Synchronized because ProgressThread calls it from a background thread as well as from the
     * main thread. Each message carries code 1, the current type and a single key/value pair.
     */
    private synchronized void sendUiUpdate(String key, int value) {
        Log.d(TAG, "updateUI, mType=" + currentType + ", key=" + key + ", value=" + value);
        ManuCheckData checkData = new ManuCheckData();
        checkData.code = 1;
        checkData.extras = new HashMap<String, Object>();
        checkData.extras.put("type", currentType);
        checkData.extras.put(key, value);
        handler.obtainMessage(MSG_REPORT_CHECK_DATA, checkData)
                .sendToTarget();
    }

    private void setMaxVolume() {
        // The current music volume is saved so restoreVolume can put it back, then the stream is
        // set to 16 through AudioDeviceUtil.
        originVolume = AudioDeviceUtil.getStreamVolume(mContext, AudioManager.STREAM_MUSIC);//当前的音量
        AudioDeviceUtil.setStreamVolume(mContext, AudioManager.STREAM_MUSIC, 16);
        Log.d(TAG, "changeVolume, mOriginVolume=" + originVolume);
    }

    /**
     * Resetting to -1 makes a second restore a no-op, so the completion, failure and stopPlayback
     * paths can all call it.
     */
    private void restoreVolume() {
        if (originVolume != -1) {
            Log.d(TAG, "restoreVolume, mOriginVolume=" + originVolume);
            AudioDeviceUtil.setStreamVolume(mContext, AudioManager.STREAM_MUSIC, originVolume);
            originVolume = -1;
        }
    }

    @Override
    public String getKey() {
        return "item_microphone";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    /**
     * Ticks progress once every 50 ms until it reaches 100 or setStopped(true) is called from
     * another thread. Each instance is single-use, and owners null their field after stopping it.
     */
    private class ProgressThread extends Thread {
        private int progress;
        private boolean stopped;

        public ProgressThread() {
            stopped = false;
        }

        public void setStopped(boolean flag) {
            stopped = flag;
        }

        /**
         * The expression returns progress unchanged; for example 37 becomes 3700 / 100 = 37.
         */
        private int getProgress() {
            return (progress * 100) / 100;
        }

        @Override
        public void run() {
            while (!stopped && progress < 100) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Rechecked after the sleep so a thread stopped mid-sleep sends no further tick.
                if (stopped) {
                    break;
                }
                progress++;
                sendUiUpdate("progress",
                        getProgress());
            }
        }
    }

    /**
     * This view is named by getCustomViewName. Button taps go out as code 2 updates through
     * CheckCategoryManager, and the item's code 1 reports come back through update.
     */
    public static class MicrophoneCustomView extends BaseCustomView {

        private int currentType;
        private AudioProgressButton progressButton;
        private TextView titleView;

        /**
         * Sends the same request as the listener set in initCustomView. initButtonState installs
         * it when the phase returns to 0.
         */
        private OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                progressButton.disableButton();
                // Code 2 with action 0 reaches MicrophoneCheckItem.onUpdateCheck, which starts
                // recording.
                ManuCheckData checkData = new ManuCheckData();
                checkData.code = 2;
                checkData.extras = new HashMap<>();
                checkData.extras.put("type", 0);
                checkData.extras.put("action", 0);
                CheckCategoryManager.getInstance(getContext()).updateCheck(checkData);
                Log.d(TAG, "onClick, mCurrentType=" + currentType);
            }
        };

        public MicrophoneCustomView(Context context) {
            this(context, null);
        }

        public MicrophoneCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MicrophoneCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public MicrophoneCustomView(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected View initCustomView(View customView) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Fold screens use their own layout; all later lookups assume both layouts define
            // audio_title and audio_button.
            int resId = FoldScreenUtil.isFoldScreen(mContext) ? AppResources.LayoutRes.audio_custom_view_fold : AppResources.LayoutRes.audio_custom_view;
            customView = layoutInflater.inflate(resId, MicrophoneCustomView.this, false);
            titleView = (TextView) customView.findViewById(AppResources.IdRes.audio_title);
            titleView.setText(AppResources.StringRes.microphone_check_remind);
            // fold screen padding
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // The margin stays 0 while a fold screen is folded, and takes the
                // result_info_small_text_margin_end dimension when unfolded.
                int margin = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    margin = (int) mContext.getResources().getDimension(AppResources.DimenRes.result_info_small_text_margin_end);
                }
                titleView.setPadding(margin, 0, margin, 0);
            }

            if (mPositiveView != null) {
                mPositiveView.setText(AppResources.StringRes.microphone_check_positive_result);
            }
            if (mNegativeView != null) {
                mNegativeView.setText(AppResources.StringRes.microphone_check_negative_result);
            }

            progressButton = (AudioProgressButton) customView
                    .findViewById(AppResources.IdRes.audio_button);
            FoldScreenUtil.setFoldImgHeight(getContext(), progressButton);
            progressButton.setBackgroundDrawable(AppResources.DrawableRes.audio_check_recorder_bg);
            progressButton.setForceDarkAllowed(false);
            progressButton.setDescription(
                    mContext.getString(AppResources.StringRes.talkback_speaker_btn_description));
            currentType = 0;
            progressButton.setImage(AppResources.DrawableRes.ic_microphone);
            progressButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is disabled at once, so repeated taps can't start overlapping
                    // recordings before the item reports back.
                    progressButton.disableButton();
                    ManuCheckData checkData = new ManuCheckData();
                    checkData.code = 2;
                    checkData.extras = new HashMap<>();
                    checkData.extras.put("type", 0);
                    checkData.extras.put("action", 0);
                    CheckCategoryManager.getInstance(getContext()).updateCheck(checkData);
                }
            });

            // The first state is read directly from the headsets, because the item may not have
            // posted a status yet. With no headset, reset(true) is used, matching status 0.
            boolean unavailable = !(AudioDeviceUtil.isWiredHeadsetConnected(mContext) || AudioDeviceUtil.isBluetoothHeadsetConnected());
            progressButton.reset(unavailable);

            return customView;
        }

        /**
         * A type change first reconfigures the button. After that a "status" entry takes
         * precedence, and "progress" is applied only when no status is present. Maps without a
         * "type" key are ignored.
         */
        @Override
        public void update(ManuCheckData checkData) {
            Map<String, Object> checkDataMap = checkData.extras;
            Log.d(TAG, "update, checkDataMap=" + checkDataMap);
            if (checkDataMap == null) {
                return;
            }
            Object value = checkDataMap.get("type");
            if (value != null) {
                int type = ((Integer) value);
                if (currentType != type) {
                    initButtonState(type);
                    currentType = type;
                }
                value = checkDataMap.get("status");
                if (value == null) {
                    value = checkDataMap.get("progress");
                    if (value != null) {
                        int progress = ((Integer) value);
                        progressButton.setProgress(progress);
                    }
                } else {
                    int status = ((Integer) value);
                    switch (status) {
                        case 0:
                            progressButton.reset(true);
                            break;
                        case 1:
                            progressButton.reset(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Type 0 restores the tappable microphone button; type 1 shows the player icon with the
         * button disabled and no click listener.
         */
        private void initButtonState(int type) {
            Log.d(TAG, "initButtonState, type=" + type);
            switch (type) {
                case 0:
                    progressButton.setEnabled(true);
                    progressButton.setImage(AppResources.DrawableRes.ic_microphone);
                    progressButton.setOnClickListener(clickListener);
                    break;
                case 1:
                    progressButton.setEnabled(false);
                    progressButton.setImage(AppResources.DrawableRes.ic_player);
                    progressButton.setOnClickListener(null);
                    break;
                default:
                    break;
            }
        }

        /**
         * The positive choice maps to CheckItemResult.NORMAL and the negative choice to
         * CheckItemResult.ERROR.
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

    /**
     * StaticHandler hands the stored check object to handleMessage, which casts it to
     * MicrophoneCheckItem.
     */
    private static class CheckHandler extends StaticHandler {

        public CheckHandler(MicrophoneCheckItem check, Looper looper) {
            super(check, looper);
        }

        @Override
        protected void handleMessage(Message msg, Object check) {
            dispatchMessage(msg, (MicrophoneCheckItem) check);
        }

        /**
         * Each case calls a private method of the item on the main looper; unknown codes are
         * ignored.
         */
        protected void dispatchMessage(Message msg, MicrophoneCheckItem check) {
            switch (msg.what) {
                case MSG_REPORT_CHECK_DATA:
                    check.reportCheckData(msg);
                    break;
                case MSG_DISMISS_DIALOG:
                    check.dismissHeadsetDialog();
                    break;
                case MSG_FINISH_RECORDING:
                    check.finishRecording();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Runs a single-microphone diagnostic that records about five seconds from one selected microphone
 * into a temporary 3GP file, plays it back, and reports progress and status to the diagnosis host
 * through proxy.sendManualData. isCheckable maps the category id to a mic key found in the
 * "mictype" audio parameter, and startCheck either asks for permissions or registers the headset
 * receiver and posts the first status. An "action" of 0 in onManualData starts recording, and
 * MSG_START_PLAYBACK ends it and starts playback five seconds later. Progress threads, the headset
 * receiver and playback callbacks all funnel into sendCheckData or postStatus, which deliver on
 * the main-looper handler. runCheck and performCheck tear down the recorder, player, receiver and
 * temp file.
 */
package com.oplus.postmanservice.multimedia.audio.detect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.PermissionListener;
import com.oplus.postmanservice.common.utils.PermissionListenerUtils;
import com.oplus.postmanservice.common.utils.PermissionNoticeUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.multimedia.R;
import com.oplus.postmanservice.multimedia.audio.AudioCheckUtils;
import com.oplus.postmanservice.multimedia.audio.view.FourthMicCustomView;
import com.oplus.postmanservice.multimedia.audio.view.MicrophoneCustomView;
import com.oplus.postmanservice.multimedia.audio.view.SubMicCustomView;
import com.oplus.postmanservice.multimedia.audio.view.ThirdMicCustomView;
import com.tencent.shadow.core.runtime.PluginPartInfoManager;
import com.tencent.shadow.core.runtime.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Microphone check
 */
public class ItemMicrophoneCheck extends RealtimeForegroundDetection implements PermissionListener {
    private static final String TAG = "ItemMicrophoneCheck";

    /**
     * The .3gp name matches the THREE_GPP output format set in startRecord.
     */
    private static final String TEMP_FILE_NAME = "temp.3gp";
    /**
     * Progress steps per phase; at UPDATE_PROGRESS_ITEM_WAIT of 50 ms each, 100 steps take about
     * 5000 ms, the same as RECORD_ALL_TIME_DELAY.
     */
    private static final int MAX_PROGRESS = 100;
    private static final int UPDATE_PROGRESS_ITEM_WAIT = 50;
    /**
     * Message codes handled by MicrophoneHandler on the main looper.
     */
    private static final int MSG_DISMISS_DIALOG = 1;
    private static final int MSG_SEND_CHECK_DATA = 2;
    private static final int MSG_START_PLAYBACK = 3;
    /**
     * The headset dialog is dismissed automatically 15 s after it is shown.
     */
    private static final long DIALOG_TIME_OUT_DELAY = 15000L;
    /**
     * How long recording runs before MSG_START_PLAYBACK switches to playback.
     */
    private static final long RECORD_ALL_TIME_DELAY = 5000L;

    /**
     * Keys of the ManuCheckData.data map; "type" always carries the current checkType next to
     * either a progress or a status value.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_STATUS = "status";

    /**
     * isCheckable rejects the item unless this returns true, because the temp file is created
     * under the app's external files directory.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The numbers 1 to 6 are stored in micIndex and select the title string and the custom view
     * class; 0 matches no constant.
     */
    public enum MicIndexEnum {
        MIC_INDEX_MAIN(1), MIC_INDEX_SUB(2), MIC_INDEX_ANC(3), MIC_INDEX_FOUR(4), MIC_INDEX_BOTTOM_R(5), MIC_INDEX_SIDE(6);

        public final int value;

        MicIndexEnum(int value) {
            this.value = value;
        }

        /**
         * MIC_INDEX All values
         *
         * @return MicIndexEnum
         */
        public static MicIndexEnum[] allValues() {
            // Returns a fresh array in declaration order on each call.
            return new MicIndexEnum[]{MIC_INDEX_MAIN, MIC_INDEX_SUB, MIC_INDEX_ANC, MIC_INDEX_FOUR, MIC_INDEX_BOTTOM_R, MIC_INDEX_SIDE};
        }

        /**
         * Int value of MicIndexEnum
         *
         * @return int
         */
        public static int getValue(MicIndexEnum micIndexEnum) {
            return micIndexEnum.value;
        }
    }

    /**
     * Runs dialog dismissal, data dispatch and playback start on the main looper, whichever thread
     * sent the message.
     */
    public static class MicrophoneHandler extends StaticHandler<ItemMicrophoneCheck> {

        public MicrophoneHandler(ItemMicrophoneCheck object, Looper looper) {
            super(object, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemMicrophoneCheck object) {
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    object.dismissDialog();
                    break;
                case MSG_SEND_CHECK_DATA:
                    object.dispatchCheckResult(msg);
                    break;
                case MSG_START_PLAYBACK:
                    object.startPlayback();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Watches wired headset plugging, Bluetooth headset connection and the Bluetooth switch; any
     * connection stops recording and shows the headset dialog, and a disconnection checks the
     * other route before clearing headsetPlugged.
     */
    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        public ThreadLocal<Context> mContextThreadLocal = new ThreadLocal<>();
        public ThreadLocal<Intent> mIntentThreadLocal = new ThreadLocal<>();

        public final void handleIntent(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action: " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG: {
                    int state = intent.getIntExtra("state", -1);
                    Log.d(TAG, "headset state: " + state);
                    // On unplug, an active Bluetooth A2DP route still counts as a headset, so the
                    // dialog stays up in that case.
                    if (state == 0) {
                        headsetPlugged = AudioCheckUtils.isBluetoothA2dpOn(getContext()) ? true : false;
                        if (!headsetPlugged) {
                            dismissDialog();
                        }
                    } else if (state == 1) {
                        headsetPlugged = true;
                        // Recording stops before the dialog shows; stopRecording also cancels the
                        // pending playback, so a partly recorded clip is never played.
                        stopRecording();
                        showHeadsetDialog();
                    }
                    // postStatus comes after showHeadsetDialog, because showHeadsetDialog clears
                    // every pending handler message and callback and would drop an earlier status.
                    postStatus(headsetPlugged ? 1 : 0);
                    break;
                }

                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth device connect state: " + state);
                    // A Bluetooth disconnect leaves headsetPlugged true only while a wired headset
                    // is still in.
                    if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        headsetPlugged = AudioCheckUtils.isWiredHeadsetOn(getContext());
                        if (!headsetPlugged) {
                            dismissDialog();
                        }
                        postStatus(headsetPlugged ? 1 : 0);
                    } else if (state == BluetoothHeadset.STATE_CONNECTED) {
                        stopRecording();
                        showHeadsetDialog();
                        headsetPlugged = true;
                        postStatus(1);
                    }
                    break;
                }

                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth switch state: " + state);
                    // Only the turning-off phase matters, and only while A2DP is the active route;
                    // headsetPlugged then follows the wired headset state.
                    if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                        if (AudioCheckUtils.isBluetoothA2dpOn(getContext())) {
                            headsetPlugged = AudioCheckUtils.isWiredHeadsetOn(getContext());
                            if (!headsetPlugged) {
                                dismissDialog();
                            }
                            postStatus(headsetPlugged ? 1 : 0);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles a copy of the intent whose extras class loader is the plugin's loader, with
            // the plugin's ShadowApplication as context. The thread locals hold the original
            // context and intent only for the call and are cleared in finally even if handling
            // throws.
            try {
                mContextThreadLocal.set(context);
                mIntentThreadLocal.set(intent);
                ClassLoader classLoader = getClass().getClassLoader();
                ShadowApplication shadowApplication = PluginPartInfoManager.getPluginInfo(classLoader).application;
                Intent i = new Intent(intent);
                i.setExtrasClassLoader(classLoader);
                handleIntent(shadowApplication, i);
            } finally {
                mContextThreadLocal.remove();
                mIntentThreadLocal.remove();
            }
        }
    };

    /**
     * Background counter that advances one step every 50 ms up to MAX_PROGRESS and sends each step
     * as progress; it is stopped cooperatively through setStopped, and interruption does not end
     * it.
     */
    public class UpdateThread extends Thread {
        public boolean isStop = false;
        public int mProgress;

        public final int getProgressPercent() {
            // With MAX_PROGRESS at 100 this is the step count itself; for example 37 * 100 / 100
            // gives 37.
            return mProgress * 100 / MAX_PROGRESS;
        }

        public void setStopped(boolean isStop) {
            this.isStop = isStop;
        }

        @Override
        public void run() {
            while (!isStop && mProgress < MAX_PROGRESS) {
                try {
                    Thread.sleep(UPDATE_PROGRESS_ITEM_WAIT);
                } catch (InterruptedException e) {
                    Log.e(TAG, "update progress wait error");
                }
                // Checked again after the sleep so a thread stopped while sleeping sends no
                // further progress.
                if (isStop) {
                    break;
                }
                mProgress++;
                sendCheckData(KEY_PROGRESS, getProgressPercent());
            }
        }
    }

    /**
     * Used both to set the vendor single-mic parameters and to read the "mictype" list.
     */
    public final AudioManager audioManager = (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    public MediaPlayer player;
    public MediaRecorder recorder;
    /**
     * Null while no recording file exists; createTempFile sets it and deleteTempFile clears it.
     */
    public File tempFile = null;
    /**
     * Reported as status 1 when true and 0 when false.
     */
    public boolean headsetPlugged;
    public boolean receiverRegistered;
    public AlertDialogWrapper dialog;
    /**
     * Set when the dialog shows and never reset in this class, so the headset dialog appears at
     * most once per instance.
     */
    public boolean dialogShown;
    /**
     * Set by markDestroyed so the teardown in performCheck runs only once.
     */
    public boolean destroyed;
    /**
     * A value of -1 means there is no saved volume to restore.
     */
    public int originVolume = -1;
    /**
     * Set in isCheckable and read by getTitle and getDescription; while still 0, the title id is
     * -1 and the description is empty.
     */
    public volatile int micIndex = 0;
    public int micCount = 0;
    /**
     * The mic key last matched by matchMicType, sent as "SingleMicTest=<key>" when recording
     * starts.
     */
    public String micType = "";
    /**
     * Each thread reference is null when no thread of that phase runs; stopping a thread also
     * drops the reference so a new one can start.
     */
    public UpdateThread recordProgressThread;
    public UpdateThread playProgressThread;

    /**
     * 0 while idle or recording, 1 during playback; every data message carries it under "type".
     */
    public int checkType = 0;
    public final MicrophoneHandler handler = new MicrophoneHandler(this, Looper.getMainLooper());

    /**
     * 0 before any permission notice, 1 once a notice was requested, 2 after a denial, which ends
     * the item.
     */
    public int permissionState = 0;

    /**
     * Treats either a wired headset or an A2DP route as a headset, shows the dialog if one is
     * present, reports the status and then listens for changes.
     */
    private void refreshHeadsetState() {
        checkType = 0;
        headsetPlugged = AudioCheckUtils.isWiredHeadsetOn(getContext()) || AudioCheckUtils.isBluetoothA2dpOn(getContext());

        if (headsetPlugged) {
            showHeadsetDialog();
        }

        postStatus(headsetPlugged ? 1 : 0);
        registerHeadsetReceiver();
    }

    private void registerHeadsetReceiver() {
        // The flag keeps repeated startCheck calls from registering the receiver twice; only
        // broadcasters holding the given permission reach it.
        if (!receiverRegistered) {
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(headsetReceiver, headsetFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            receiverRegistered = true;
        }
    }

    private void unregisterHeadsetReceiver() {
        // Guarded because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            getContext().unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    public final void sendStatus(int status) {
        sendCheckData(KEY_STATUS, status);
    }

    /**
     * Does nothing unless RECORD_AUDIO is granted to the package or the temp file exists; it then
     * sets the single-mic parameters, records AAC into the temp file and schedules playback five
     * seconds later. A progress thread is started only after the recorder has started.
     */
    public final void startRecord() {
        int result = getContext().getPackageManager().
                checkPermission(Manifest.permission.RECORD_AUDIO,
                        "com.oplus.postmanservice");
        Log.d(TAG, "startRecord: " + result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            createTempFile();
            if (tempFile == null) {
                return;
            }
            // Releases any earlier recorder, stops its progress thread and cancels its scheduled
            // playback before the new recording begins.
            stopRecording();
            try {
                // For example, a matched key "sec" gives "SingleMicTest=sec"; finishRecord resets
                // both parameters.
                String mode = "SingleMicTest=" + micType;
                audioManager.setParameters(mode);
                audioManager.setParameters("SingleMicDiagnostics=1");
                Log.i(TAG, "set audio param = " + mode);
                recorder = new MediaRecorder(getContext());
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(96000);
                recorder.setOutputFile(tempFile.getAbsolutePath());
                Log.d(TAG, "startRecord 3 " + tempFile.getAbsolutePath());
                // The cap is 1,048,576 bytes; five seconds at 96000 bit/s is about 60,000 bytes,
                // well below it.
                recorder.setMaxFileSize(1024 * 1024);
                Log.d(TAG, "startRecord 4");
                // The listener only logs, so the scheduled playback still runs after a recorder
                // error.
                recorder.setOnErrorListener((mr, what, extra) -> onRecorderError(mr, what, extra));
                recorder.prepare();
                Log.d(TAG, "startRecord 5");
                recorder.start();
                Log.d(TAG, "startRecord 6");
                handler.sendEmptyMessageDelayed(MSG_START_PLAYBACK, RECORD_ALL_TIME_DELAY);
            } catch (IOException ex) {
                handler.removeMessages(MSG_START_PLAYBACK);
                Log.w(TAG, "prepare to record failed, an ioe happen " + ex.getMessage());
                finishRecord();
                postStatus(headsetPlugged ? 1 : 0);
                return;
            } catch (IllegalStateException e) {
                handler.removeMessages(MSG_START_PLAYBACK);
                Log.w(TAG, "prepare to record failed, an IllegalStateException happen");
                Log.e(TAG, "startRecord error:" + e.getMessage());
                finishRecord();
                postStatus(headsetPlugged ? 1 : 0);
                return;
            }
            // Only one record progress thread runs at a time. It is started only once recording
            // has started.
            if (recordProgressThread == null) {
                recordProgressThread = new UpdateThread();
                recordProgressThread.start();
            }
        }
    }

    public static void onRecorderError(MediaRecorder mr, int what, int extra) {
        Log.d(TAG, "onError, what=" + what + ", extra=" + extra);
    }

    /**
     * Picks 160 when the music stream's maximum volume exceeds 100 and 16 otherwise, and saves the
     * current volume for restoreVolume.
     */
    public final void changeVolume() {
        // pick the playback volume according to the device's volume scale
        int value = AudioCheckUtils.getStreamMaxVolume(getContext(), AudioManager.STREAM_MUSIC) > 100 ? 160 : 16;

        originVolume = AudioCheckUtils.getStreamVolume(getContext(), AudioManager.STREAM_MUSIC);
        AudioCheckUtils.setStreamVolume(getContext(), AudioManager.STREAM_MUSIC, value);
        Log.d(TAG, "changeVolume, mOriginVolume=" + originVolume);
    }

    /**
     * Checks the grant for the fixed package name, not for the caller.
     */
    public final boolean isPermissionMissing(String permission) {
        return getContext().getPackageManager().checkPermission(permission,
                "com.oplus.postmanservice") != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void startCheck() {
        // Tablets never ask for READ_PHONE_STATE; otherwise the first branch that applies asks for
        // the missing permissions with request code 106 and sets permissionState to 1. Once
        // permissionState is not 0, every later call goes straight to refreshHeadsetState.
        proxy.reset();
        if (!JudgeUtils.isTablet() && isPermissionMissing(Manifest.permission.READ_PHONE_STATE) && isPermissionMissing(Manifest.permission.RECORD_AUDIO) && permissionState == 0) {
            PermissionListenerUtils.getInstance().init(106, this);
            PermissionNoticeUtils.getInstance().setPermissionNotice(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO}, 106);
            permissionState = 1;
        } else if (!JudgeUtils.isTablet() && permissionState == 0 && isPermissionMissing(Manifest.permission.READ_PHONE_STATE)) {
            PermissionListenerUtils.getInstance().init(106, this);
            PermissionNoticeUtils.getInstance().setPermissionNotice(new String[]{Manifest.permission.READ_PHONE_STATE}, 106);
            permissionState = 1;
        } else if (isPermissionMissing(Manifest.permission.RECORD_AUDIO) && permissionState == 0) {
            PermissionListenerUtils.getInstance().init(106, this);
            PermissionNoticeUtils.getInstance().setPermissionNotice(new String[]{Manifest.permission.RECORD_AUDIO}, 106);
            permissionState = 1;
        } else {
            refreshHeadsetState();
        }
    }

    @Override
    public boolean isCheckable() {
        // Returns false for any category id it does not know, leaving micIndex unchanged.
        if (!isExternalStorageMounted()) {
            return false;
        }
        boolean result = false;
        String diagnosisId = proxy.getCategoryName();
        Log.d(TAG, "isSupportByDevice diagnosisId = " + diagnosisId);

        // get mic type
        String types = audioManager.getParameters("mictype");
        calculateMicCount(types);

        // For ids ending 01 and 02, micIndex is set even when the key is missing; for 080304,
        // "four" is tried first and "BottomR" only if that fails.
        switch (diagnosisId) {
            case "080301":
                result = matchMicType("main");
                micIndex = MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_MAIN);
                break;
            case "080302":
                result = matchMicType("sec");
                micIndex = MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_SUB);
                break;
            case "080303":
                result = matchMicType("anc");
                if (result) {
                    micIndex = MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_ANC);
                }
                break;
            case "080304":
                result = matchMicType("four");
                if (result) {
                    micIndex = MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_FOUR);
                } else {
                    result = matchMicType("BottomR");
                    if (result) {
                        micIndex = MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_BOTTOM_R);
                    }
                }
                break;
            case "080305":
                result = matchMicType("side");
                if (result) {
                    micIndex = MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_SIDE);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * A null list keeps the earlier count; otherwise each of the six keys found as a substring
     * adds one, so a list containing "main" and "sec" gives 2.
     */
    public final void calculateMicCount(String types) {
        if (types == null) {
            return;
        }
        micCount = 0;
        if (types.contains("main")) {
            micCount++;
        }
        if (types.contains("sec")) {
            micCount++;
        }
        if (types.contains("anc")) {
            micCount++;
        }
        if (types.contains("four")) {
            micCount++;
        }
        if (types.contains("BottomR")) {
            micCount++;
        }
        if (types.contains("side")) {
            micCount++;
        }
        Log.d(TAG, "calculateMicCount micTypes= " + types + " mMicTypesCount= " + micCount);
    }

    /**
     * A substring match; micType changes only on success, so a failed key leaves the earlier value
     * in place.
     */
    public final boolean matchMicType(String key) {
        String types = audioManager.getParameters("mictype");
        Log.d(TAG, "micType = " + types);
        boolean isSupport = types.contains(key);
        if (isSupport) {
            micType = key;
            Log.d(TAG, "assigned mMicType = " + micType);
        }
        return isSupport;
    }

    /**
     * Creates the file only when none is held; if the external files directory is unavailable,
     * tempFile stays null and startRecord returns early. createNewFile returning false (file
     * already there) is only logged, and the path is still used.
     */
    public final void createTempFile() {
        if (tempFile == null) {
            try {
                File filesDir = getContext().getExternalFilesDir("");
                if (filesDir != null) {
                    Log.d(TAG, "getExternalFilesDir is: " + filesDir);
                    tempFile = new File(filesDir, TEMP_FILE_NAME);
                    if (!tempFile.createNewFile()) {
                        Log.e(TAG, "ItemMicrophoneCheck createTempFile failed!");
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "createTempFile error:" + e.getMessage());
            }
        }
    }

    /**
     * The reference is cleared even when the delete fails, so the next createTempFile builds the
     * same path again.
     */
    public final void deleteTempFile() {
        if (tempFile != null) {
            Log.d(TAG, "delete temp file:" + tempFile.getAbsolutePath());
            if (!tempFile.delete()) {
                Log.e(TAG, "ItemMicrophoneCheck deleteTempFile failed!");
            }
        }
        tempFile = null;
    }

    @Override
    public String getKey() {
        return proxy.getId();
    }

    /**
     * The headset dialog is shown only when this item's category name equals the proxy's current
     * item name.
     */
    public final boolean isCheckingCurrentItem() {
        String currentItem = proxy.getItemName();
        Log.d(TAG, "isCheckingCurrentItem " + currentItem);
        return proxy.getCategoryName().equals(currentItem);
    }

    /**
     * stopPlay runs first, so a volume saved for an earlier player is restored before changeVolume
     * saves it again. Any setup failure releases the player, restores the volume, deletes the file
     * and returns to checkType 0 with a status report.
     */
    public final void startPlay() {
        Log.d(TAG, "startPlay, mTempFile=" + tempFile);
        if (tempFile == null) {
            return;
        }

        Log.d(TAG, "startPlay, mTempFile size=" + tempFile.length());
        stopPlay();
        changeVolume();
        try {
            player = new MediaPlayer();
            player.setDataSource(tempFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            // The listener is set before start so that completion always reaches onPlayComplete.
            player.setOnCompletionListener(mp -> onPlayComplete(mp));
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "startPlay error:" + e.getMessage());
            if (player != null) {
                player.release();
                player = null;
            }
            restoreVolume();
            deleteTempFile();
            checkType = 0;
            postStatus(headsetPlugged ? 1 : 0);
            return;
        }
        if (playProgressThread == null) {
            playProgressThread = new UpdateThread();
            playProgressThread.start();
        }
    }

    /**
     * Synchronized with sendCheckData on this object; it restores the volume only when a player
     * existed.
     */
    public final synchronized void stopPlay() {
        if (player != null) {
            try {
                // stop throws IllegalStateException if the player never started. The player is
                // still released and dropped, and the volume restored.
                player.stop();
                player.reset();
                player.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopPlay error: " + e.getMessage());
                player.release();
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
     * The vendor parameters are reset before stopping; if stop throws, as MediaRecorder does when
     * no valid data was recorded, the recorder is still released and dropped.
     */
    public final void finishRecord() {
        if (recorder != null) {
            try {
                audioManager.setParameters("SingleMicTest=false");
                audioManager.setParameters("SingleMicDiagnostics=0");
                recorder.stop();
                recorder.reset();
                recorder.release();
            } catch (Exception e) {
                Log.e(TAG, "finishRecord error:" + e.getMessage());
                recorder.release();
            }
            recorder = null;
        }
    }

    /**
     * Cancels the scheduled playback first so an interrupted recording is not played back.
     */
    public final void stopRecording() {
        handler.removeMessages(MSG_START_PLAYBACK);
        finishRecord();
        if (recordProgressThread != null) {
            recordProgressThread.setStopped(true);
            recordProgressThread = null;
        }
    }

    /**
     * Runs from MSG_START_PLAYBACK; checkType becomes 1 before playback starts, so playback
     * progress is tagged as type 1.
     */
    public final void startPlayback() {
        // Stop Recording Progress
        if (recordProgressThread != null) {
            recordProgressThread.setStopped(true);
            recordProgressThread = null;
        }
        finishRecord();
        checkType = 1;
        startPlay();
    }

    /**
     * Returns true on every call after the first, which sets the flag and returns false.
     */
    private boolean markDestroyed() {
        if (destroyed) {
            return true;
        }
        destroyed = true;
        return false;
    }

    @Override
    public void start() {
        checkType = 0;
        super.start();
    }

    /**
     * Entering the foreground restarts the item with checkType back at 0.
     */
    @Override
    public void onChangeToForeground() {
        Log.d(TAG, "onChangeToForeground");
        start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onChangeToBackground");
        // runCheck stops recording and playback and unregisters the receiver but leaves the
        // destroyed flag unset, so performCheck can still run its full teardown later.
        runCheck();
    }

    public final void showHeadsetDialog() {
        if (dialogShown) {
            return;
        }

        if (!isCheckingCurrentItem()) {
            return;
        }

        dialog = new AlertDialogWrapper.Builder()
                .setTitle(R.string.microphone_headset_dialog_message)
                .setPositiveButton(R.string.microphone_headset_dialog_positive_button)
                .setCancelable(false)
                .build();
        dialog.showDialog();
        dialogShown = true;

        // Clears every pending message and callback of the handler, including a scheduled playback
        // and queued data or status, before scheduling the timeout dismissal.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, DIALOG_TIME_OUT_DELAY);
    }

    /**
     * dialogShown stays true, so the dialog is not shown again after dismissal.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismissDialog();
        }
    }

    public final void restoreVolume() {
        // Setting -1 afterwards makes a second call a no-op.
        if (originVolume != -1) {
            Log.d(TAG, "restoreVolume, mOriginVolume=" + originVolume);
            AudioCheckUtils.setStreamVolume(getContext(), AudioManager.STREAM_MUSIC, originVolume);
            originVolume = -1;
        }
    }

    /**
     * Stops the playback progress thread and queues progress 100 while checkType is still 1, then
     * restores the volume, deletes the file and reports status with checkType back at 0.
     */
    public final void onPlayComplete(MediaPlayer mp) {
        if (playProgressThread != null) {
            playProgressThread.setStopped(true);
            playProgressThread = null;
        }
        sendCheckData(KEY_PROGRESS, 100);
        restoreVolume();
        deleteTempFile();
        checkType = 0;
        postStatus(headsetPlugged ? 1 : 0);
    }

    public final void dispatchCheckResult(Message msg) {
        ManuCheckData checkData = (ManuCheckData) msg.obj;
        proxy.sendManualData(proxy.getId(), getKey(), checkData);
    }

    /**
     * Called both from the progress threads and from the main thread; builds code 1 with "type"
     * set to checkType plus one value, for example {type=1, progress=42} during playback, and
     * hands it to the handler.
     */
    public final synchronized void sendCheckData(String type, int value) {
        ManuCheckData checkData = new ManuCheckData();
        checkData.code = 1;
        checkData.data = new HashMap<>();
        checkData.data.put(KEY_TYPE, checkType);
        checkData.data.put(type, value);
        handler.obtainMessage(MSG_SEND_CHECK_DATA, checkData).sendToTarget();
    }

    public final void postStatus(int status) {
        // Removes still-queued data messages so stale progress is not delivered after the status;
        // the status is built when the runnable runs, so it uses checkType as it is then.
        handler.removeMessages(MSG_SEND_CHECK_DATA);
        handler.post(() -> sendStatus(status));
    }

    @Override
    public void runCheck() {
        // Stops everything and reports the headset status, but keeps the handler's other pending
        // messages.
        checkType = 0;
        unregisterHeadsetReceiver();
        stopRecording();
        stopPlay();
        deleteTempFile();
        postStatus(headsetPlugged ? 1 : 0);
    }

    @Override
    public void performCheck() {
        checkType = 0;
        // The teardown runs only on the first call; it clears all handler messages and closes the
        // dialog, and unlike runCheck it posts no status.
        if (markDestroyed()) {
            return;
        }

        handler.removeCallbacksAndMessages(null);
        unregisterHeadsetReceiver();
        dismissDialog();
        stopRecording();
        stopPlay();
        deleteTempFile();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        diagnosisData.setDiagnosisResult(String.valueOf(result));
        Log.i(TAG, TAG + " result = " + result);
    }

    @Override
    public void onManualData(ManuCheckData manuCheckData) {
        // Only an "action" whose string form is "0" starts recording, so Integer 0 and "0" both
        // match; other values and a null map are ignored.
        HashMap checkDataMap = manuCheckData.data;
        Log.d(TAG, "onUpdateCheck, checkDataMap=" + checkDataMap);
        if (checkDataMap != null) {
            Object value = checkDataMap.get("action");
            Log.d(TAG, "onUpdateCheck, value=" + value);
            if (value != null) {
                String text = value.toString();
                if (String.valueOf(0).equals(text)) {
                    startRecord();
                }
            }
        }
    }

    @Override
    public void permissionListener(int requestCode, boolean isAllow) {
        // After a denial every later callback is ignored; a grant changes nothing here, leaving
        // permissionState at 1 so the next startCheck goes on to refreshHeadsetState.
        if (permissionState == 2) {
            return;
        }
        if (!isAllow) {
            permissionState = 2;
            proxy.finish();
            return;
        }
    }

    @Override
    public String getDescription() {
        // BottomR and four share FourthMicCustomView, and anc and side share ThirdMicCustomView;
        // any other micIndex, including 0, gives an empty string.
        return micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_MAIN) ? MicrophoneCustomView.class.getName()
                : (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_SUB) ? SubMicCustomView.class.getName()
                : (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_ANC) ? ThirdMicCustomView.class.getName() :
                (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_BOTTOM_R) ? FourthMicCustomView.class.getName() :
                        (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_FOUR) ? FourthMicCustomView.class.getName() :
                                (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_SIDE) ? ThirdMicCustomView.class.getName() : ""))
                )));
    }

    @Override
    public StringWrapper getTitle() {
        // Uses the same micIndex mapping as getDescription; an unmatched index passes -1 as the
        // string id.
        int strId = micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_MAIN) ? R.string.cat_microphone_label
                : (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_SUB) ? R.string.item_sum_mic
                : (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_ANC) ? R.string.item_mic_third : (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_BOTTOM_R)
                ? R.string.item_mic_fourth : (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_FOUR) ? R.string.item_mic_fourth :
                (micIndex == MicIndexEnum.getValue(MicIndexEnum.MIC_INDEX_SIDE) ? R.string.item_side_microphone : -1)))));
        return new StringWrapper.Builder(getContext(), strId).build();
    }

}

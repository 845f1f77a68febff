/*
 * Runs a manual speaker check. startCheck records whether a wired headset or Bluetooth A2DP output
 * is connected, registers a receiver for headset and Bluetooth broadcasts, and asks the user to
 * remove the headset when one is present. A PLAY action arriving through onManualData raises the
 * music volume, plays a test asset and starts an UpdateThread that counts progress from 0 to 100,
 * stopping playback at 100. Status and progress travel as ManuCheckData through the main-looper
 * SpeakerHandler to proxy.sendManualData, and SpeakerCustomView.update reads the same keys to set
 * its button. runCheck, performCheck and onDestroy release the receiver, player and thread, and
 * the saved volume is put back.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.oplus.postmanservice.android.api.ResourceUtil;
import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**扬声器诊断项
 */
public class ItemSpeakerCheck extends RealtimeForegroundDetection {

    private static final String TAG = "ItemSpeakerCheck";

    /**
     * Handled by SpeakerHandler, which dismisses the dialog; showDialog schedules it 15000 ms
     * after the dialog appears.
     */
    private static final int MSG_DISMISS_DIALOG = 1;
    private static final int MSG_UPDATE_UI = 2;
    /**
     * Milliseconds startCheck waits before delayedShowDialog runs.
     */
    private static final int SHOW_DIALOG_DELAY_TIME = 100;
    /**
     * Compared with the stream's maximum volume: a maximum above 100 selects a target of 140,
     * otherwise 14.
     */
    private static final int VOLUME_PERCENT_100 = 100;
    /**
     * Keys in ManuCheckData.data; SpeakerCustomView.update reads STATUS first and falls back to
     * PROGRESS.
     */
    private static final String STATUS = "status";
    private static final String PROGRESS = "progress";

    /**
     * Non-null only between a successful startPlay and the next stopPlay, which releases it.
     */
    public MediaPlayer mediaPlayer;

    public AlertDialogWrapper dialog;

    public SpeakerHandler handler;

    /**
     * Set once by checkAndMarkStarted and never cleared here, so only the first performCheck tears
     * anything down.
     */
    public boolean checkStarted;

    /**
     * Updated by startCheck and the broadcast receiver; every updateUi call maps it to status 1 or
     * 0.
     */
    public boolean audioOutputConnected;

    /**
     * The value -1 means no saved volume; restoreVolume only writes the volume back when this
     * holds a real level.
     */
    public int originVolume = -1;

    public UpdateThread updateThread;

    /**
     * Set by showDialog and never cleared, so the headset dialog appears at most once per
     * instance.
     */
    public boolean dialogShown;

    public boolean receiverRegistered;

    public ItemSpeakerCheck() {
        Log.d(TAG, "ItemSpeakerCheck");
        // Bound to the main looper, so dialog dismissal and proxy updates run on the UI thread
        // even when UpdateThread sends them.
        handler = new SpeakerHandler(this, Looper.getMainLooper());
    }

    /**
     * Saves the current level before raising it. For example, a maximum of 150 gives a target of
     * 140 and a maximum of 15 gives 14. Because startPlay calls stopPlay first, which restores any
     * earlier level, the value saved here is the user's own level.
     */
    private void changeVolume(){
        int changeVol = AudioCheckUtils.getStreamMaxVolume(
                getContext(), AudioManager.STREAM_MUSIC
        ) > VOLUME_PERCENT_100 ? 140 : 14;
        originVolume = AudioCheckUtils.getStreamVolume(getContext(), AudioManager.STREAM_MUSIC);
        AudioCheckUtils.setStreamVolume(getContext(), AudioManager.STREAM_MUSIC, changeVol);
        Log.d(TAG, "changeVolume, mOriginVolume=" + originVolume);

    }

    private void dismissDialog(){
        if (dialog != null) {
            dialog.dismissDialog();
        }
    }

    /**
     * Returns true if the check was already marked; the first call marks it and returns false.
     */
    private boolean checkAndMarkStarted() {
        if (checkStarted) {
            return true;
        }
        checkStarted = true;
        return false;
    }

    /**
     * The dialog is only wanted while the proxy's current item name matches this item's category
     * name.
     */
    private boolean isCheckingCurrentItem() {
        String categoryOnCheck = proxy.getItemName();
        Log.d(TAG, "isCheckingCurrentItem " + categoryOnCheck);
        return proxy.getCategoryName().equals(categoryOnCheck);
    }

    /**
     * Runs after the startCheck delay; the status is pushed after the dialog so the view matches
     * the connection state.
     */
    private void delayedShowDialog(){
        showDialog();
        updateUi(audioOutputConnected ? 1 : 0);
    }

    /**
     * The broadcast permission limits which senders can deliver these actions; the null scheduler
     * means onReceive runs on the main thread.
     */
    private void registerReceiver() {
        Log.d(TAG, "registerReceiver");
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(headsetReceiver, filter,
                "oppo.permission.OPPO_COMPONENT_SAFE", null);
            receiverRegistered = true;
        }
    }

    /**
     * Resets originVolume to -1 after writing it back, so the completion listener and stopPlay can
     * both call this without restoring twice.
     */
    private void restoreVolume(){
        if (originVolume != -1){
            Log.d(TAG, "restoreVolume, mOriginVolume=" + originVolume);
            AudioCheckUtils.setStreamVolume(getContext(), AudioManager.STREAM_MUSIC, originVolume);
            originVolume = -1;
        }
    }

    /**
     * Removing all pending handler work here also drops a queued dismissal, progress or status
     * message, so the 15 s timer always counts from this dialog.
     */
    private void showDialog(){
        if (dialogShown) {
            return;
        }
        if (!isCheckingCurrentItem()) {
            return;
        }
        dialog = new AlertDialogWrapper.Builder()
                .setTitle(R.string.speaker_headset_dialog_message)
                .setPositiveButton(R.string.speaker_headset_dialog_positive_button)
                .setCancelable(false)
            .build();
        dialog.showDialog();
        dialogShown = true;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG,
                15000L);
    }

    /**
     * stopPlay runs first so a previous player is released and the volume restored before
     * changeVolume saves the level.
     */
    private void startPlay() {
        Log.d(TAG, "startPlay");
        stopPlay();
        changeVolume();
        AssetFileDescriptor af = null;
        try {
            mediaPlayer = new MediaPlayer();
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(AudioAttributes.USAGE_MEDIA);
            mediaPlayer.setAudioAttributes(builder.build());
            af = ResourceUtil.getAudioTestAsset();
            mediaPlayer.setDataSource(af.getFileDescriptor(), af.getStartOffset(), af.getDeclaredLength());
            // prepare is synchronous, so start below runs only once the asset is loaded.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    restoreVolume();
                }
            });
            mediaPlayer.start();
        } catch (Exception exception) {
            Log.e(TAG, "startPlay error:" + exception.getMessage());
            stopPlay();
            updateUi(audioOutputConnected ? 1 : 0);
            return;
        } finally {
            // The asset descriptor is closed whether setup succeeds or fails.
            FileUtils.closeStream(af);
        }

        // stopPlay at the top nulls updateThread, so each successful play starts a fresh thread
        // counting from 0.
        if (updateThread == null) {
            updateThread = new UpdateThread();
            updateThread.start();
        }
    }

    /**
     * Synchronized because UpdateThread calls it while holding this instance's lock at 100
     * percent. release runs in finally, so the player is freed even if stop throws
     * IllegalStateException.
     */
    private synchronized void stopPlay(){
        Log.d(TAG, "stopPlay");
        if (mediaPlayer != null){
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopPlay error:" + e.getMessage());
            } finally {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            Log.d(TAG, "stopPlay");
            restoreVolume();
        }
        // Marking the thread stopped makes its loop return at the next check instead of sending
        // more progress.
        if (updateThread != null) {
            updateThread.setStopped(true);
            updateThread = null;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    /**Posts the button state to the custom view.
     * @param status 1 while a headset or Bluetooth output is connected, otherwise 0
     */
    private void updateUi(int status) {
        Log.d(TAG, "updateUI");
        // Queued progress messages are discarded so a status update is not followed by stale
        // progress from before it.
        handler.removeMessages(MSG_UPDATE_UI);
        handler.post(() -> postStatus(status));
    }

    /**
     * Runs on the main thread from SpeakerHandler and forwards the data to the proxy under the
     * item_speaker key.
     */
    private void updateUiFromMessage(Message msg) {
        Log.d(TAG, "updateUI msg");
        ManuCheckData updateData = (ManuCheckData) msg.obj;
        proxy.sendManualData(proxy.getId(), "item_speaker", updateData);
    }

    /**
     * Synchronized because both the main thread and UpdateThread call it. Each message carries
     * code 1 and a map with one entry, such as progress to 37.
     */
    private synchronized void sendStatusProgress(String status, int value) {
        Log.d(TAG, "updateUI synchronized");
        ManuCheckData updateData = new ManuCheckData();
        updateData.code = 1;
        HashMap<String, Object> dataHashMap = new HashMap<>();
        updateData.data = dataHashMap;
        dataHashMap.put(status, value);

        handler.obtainMessage(MSG_UPDATE_UI, updateData).sendToTarget();
    }

    private void postStatus(int value) {
        sendStatusProgress(STATUS, value);
    }

    @Override
    public void performCheck() {
        // The first call removes handler work, the receiver, the dialog and the player; later
        // calls return at once.
        Log.d(TAG, "stopDetect");
        if (checkAndMarkStarted()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        dismissDialog();
        stopPlay();
    }

    @Override
    public void startCheck() {
        Log.d(TAG, "startDetect");
        // Detects outputs after reset; the dialog is posted only when a headset or A2DP is on, but
        // the receiver is registered either way.
        proxy.reset();
        audioOutputConnected = AudioCheckUtils.isWiredHeadsetOn(getContext()) || AudioCheckUtils
                .isBluetoothA2dpOn(getContext());
        if (audioOutputConnected) {
            handler.postDelayed(this::delayedShowDialog, SHOW_DIALOG_DELAY_TIME);
        }
        registerReceiver();
    }

    @Override
    public String getKey() {
        return "item_speaker";
    }

    @Override
    public String getDescription() {
        Log.d(TAG, "getCustomViewName");
        return SpeakerCustomView.class.getName();
    }

    @Override
    public void start() {
        // Pushes the current connection status before the base class starts.
        updateUi(audioOutputConnected ? 1 : 0);
        super.start();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.cat_speaker_label)
            .build();
    }

    @Override
    public void onResult(int code, DiagnosisData diagnosisData) {
        // The result code is stored as its decimal string, for example 1 becomes "1".
        diagnosisData.setDiagnosisResult(String.valueOf(code));
        Log.i(TAG, "ItemSpeakerCheck:" + code);
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void onManualData(ManuCheckData manuData) {
        Log.d(TAG, "onUpdateCheck");
        HashMap<String, Object> manualData = manuData.data;
        if (manualData != null) {
            // Both sides go through String.valueOf, so an Integer 0 or the string "0" both count
            // as PLAY; a null map or missing action is ignored.
            Object action = manualData.get(ManualActions.KEY);
            if (action != null) {
                if (String.valueOf(ManualActions.PLAY).equals(String.valueOf(action))) {
                    startPlay();
                }
            }
        }
    }

    @Override
    public void runCheck() {
        // Unlike performCheck, this leaves the dialog and pending handler messages in place and
        // re-sends the status after teardown.
        unregisterReceiver();
        stopPlay();
        updateUi(audioOutputConnected ? 1 : 0);
    }


    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        // Holds the broadcast arguments while it is handled.
        private final ThreadLocal<Context> receivedContext = new ThreadLocal<>();
        private final ThreadLocal<Intent> receivedIntent = new ThreadLocal<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                receivedContext.set(context);
                receivedIntent.set(intent);
                // The plugin's ShadowApplication is found from this class's loader and passed to
                // handleAction in place of the delivered context.
                ClassLoader classLoader = getClass().getClassLoader();
                ShadowApplication appContext = PluginPartInfoManager.getPluginInfo(classLoader).application;
                // A copy is changed so the delivered intent keeps its own extras class loader.
                intent = new Intent(intent);
                intent.setExtrasClassLoader(classLoader);
                handleAction(appContext, intent);
            } finally {
                // Cleared in finally so the thread-locals are empty even if handling throws.
                receivedContext.remove();
                receivedIntent.remove();
            }
        }

        // Each branch recomputes audioOutputConnected from the remaining outputs, dismisses the
        // dialog if none remain, and re-sends the status.
        private void handleAction(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receiver action is: " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // State 0 is unplugged, so Bluetooth A2DP alone decides; state 1 is plugged,
                    // so playback stops and the dialog is shown. A missing extra gives -1, which
                    // changes nothing but still re-sends the status.
                    int state = intent.getIntExtra("state", -1);
                    Log.d(TAG, "headset state: " + state);
                    if (state == 0) {
                        audioOutputConnected = AudioCheckUtils.isBluetoothA2dpOn(getContext());
                        if (!audioOutputConnected) {
                            dismissDialog();
                        }
                    } else if (state == 1) {
                        audioOutputConnected = true;
                        stopPlay();
                        showDialog();
                    }
                    updateUi(audioOutputConnected ? 1 : 0);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth switch state: " + bluetoothState);
                    // Only STATE_OFF is acted on, and only while A2DP still reports on. The wired
                    // headset then decides the flag.
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        if (AudioCheckUtils.isBluetoothA2dpOn(getContext())) {
                            audioOutputConnected = AudioCheckUtils.isWiredHeadsetOn(getContext());
                            if (!audioOutputConnected) {
                                dismissDialog();
                            }
                            updateUi(audioOutputConnected ? 1 : 0);
                        }
                    }
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.d(TAG, "bluetooth device connect state: " + connectState);
                    // Only disconnected and connected states are acted on; other connection states
                    // fall through with no update.
                    if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
                        audioOutputConnected = AudioCheckUtils.isWiredHeadsetOn(getContext());
                        if (!audioOutputConnected) {
                            dismissDialog();
                        }
                        updateUi(audioOutputConnected ? 1 : 0);
                    } else if (connectState == BluetoothProfile.STATE_CONNECTED) {
                        // Playback stops before the dialog so the test sound does not continue
                        // through the newly connected headset.
                        stopPlay();
                        showDialog();
                        audioOutputConnected = true;
                        updateUi(audioOutputConnected ? 1 : 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onChangeToForeground() {
        Log.d(TAG, "onChangeToForeground");
        // Coming back to the foreground re-sends the status through start.
        start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onChangeToBackground");
        // Teardown on destroy is the same as runCheck.
        runCheck();
    }

    /**
     * Shows the reminder title and a round play button whose click sends the PLAY action, and maps
     * status and progress data onto the button.
     */
    public static class SpeakerCustomView extends BaseCustomView{
        private TextView mTopTitleView;
        private RoundProgressButton mButton;

        public SpeakerCustomView(Context context) {
            this(context, null);
        }

        public SpeakerCustomView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SpeakerCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public SpeakerCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public View initCustomView(View rootView) {
            Log.d(TAG, "initCustomView");
            LayoutInflater inflater = LayoutInflater.from(mContext);
            boolean foldOpen = FoldScreenUtil.isFoldScreen(mContext);
            // A fold screen gets its own layout; the title padding below depends on whether it is
            // open.
            int resId = foldOpen ? R.layout.audio_custom_view_fold : R.layout.audio_custom_view;
            View rootContent = inflater.inflate(resId, this, false);

            mTopTitleView = rootContent.findViewById(R.id.audio_title);
            if (mTopTitleView != null) {
                mTopTitleView.setText(R.string.speaker_check_remind);
                if (FoldScreenUtil.isFoldScreen(mContext)) {
                    // When the fold screen is open both side paddings use the
                    // result_info_small_text_margin_end dimension, otherwise they are 0.
                    int pdv =  FoldScreenUtil.isFoldOpen(mContext)
                            ? (int) (mContext.getResources().getDimension(
                                    com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end)) : 0;
                    mTopTitleView.setPadding(pdv,0, pdv, 0);
                }
            }

            mButton = rootContent.findViewById(R.id.audio_button);
            FoldScreenUtil.setFoldImgHeight(getContext(), mButton);
            mButton.setImage(com.oplus.postmanservice.detectrepairinterface.R.drawable.ic_player);
            mButton.setBackgroundDrawable(R.drawable.audio_check_speaker_bg);
            mButton.setForceDarkAllowed(false);
            mButton.setDescription(mContext.getString(R.string.talkback_audio_btn_description));
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled, then a ManuCheckData with code 2 carries the same
                    // action key and PLAY value that onManualData looks for.
                    mButton.disable();
                    ManuCheckData manuData = new ManuCheckData();
                    manuData.code = 2;

                    HashMap<String, Object> data = new HashMap<>();
                    manuData.data = data;
                    data.put(ManualActions.KEY, ManualActions.PLAY);

                    mOperation.onUserOperation(manuData);
                }
            });

            boolean hasHeadset = AudioCheckUtils.isWiredHeadsetOn(mContext)
                    || AudioCheckUtils.isBluetoothA2dpOn(mContext);
            // Matches update: no output connected is reset with true, like status 0, and a
            // connected output with false, like status 1.
            mButton.resetProgress(!hasHeadset);
            return rootContent;
        }

        @Override
        public void update(ManuCheckData manuData) {
            Log.d(TAG, "initCustomView.update");
            HashMap<String, Object> data = manuData.data;
            if (data != null) {
                // STATUS wins when present; PROGRESS is read only when STATUS is absent. Both
                // casts need Integer values, and statuses other than 0 or 1 are ignored.
                Object object = data.get(STATUS);
                Log.d(TAG, "update, value=" + object);
                if(object == null){
                    object = data.get(PROGRESS);
                    if (object != null) {
                        int value = (int)object;
                        mButton.setProgress(value);
                    }
                }else{
                    int value = (int)object;
                    switch (value){
                        case 0:
                            mButton.resetProgress(true);
                            break;
                        case 1:
                            mButton.resetProgress(false);
                            break;
                    }
                }
            }
        }

        @Override
        public int onNegativeResult() {
            return DiagnosisResult.ABNORMAL.getCodeInt();
        }

        @Override
        public int onPositiveResult() {
            return DiagnosisResult.NORMAL.getCodeInt();
        }
    }

    /**
     * Sleeps 50 ms per step, so 100 steps take about 5 s, sending each step as progress.
     */
    public class UpdateThread extends Thread{
        public int progress;
        public volatile boolean stopped=false;

        public void setStopped(boolean value){
            stopped = value;
        }

        public final int getProgressPercent(){
            // Equals progress for 0 to 100, for example 37 * 100 / 100 = 37.
            return progress * 100 / 100;
        }

        @Override
        public void run() {
            while (!stopped) {
                if (progress < 100) {
                    try {
                        sleep(50L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "update progress error:" + e.getMessage());
                    }
                    // Checked again after sleeping so a stopPlay during the sleep sends no further
                    // progress.
                    if (stopped){
                        return;
                    }
                    progress++;
                    if(progress == 100) {
                        // Taking the check instance's lock and re-checking stopped keeps this from
                        // running stopPlay after another thread already stopped playback. stopPlay
                        // then marks this thread stopped, so 100 is still sent and the loop ends.
                        synchronized (ItemSpeakerCheck.this) {
                            if (stopped) {
                                return;
                            }
                            stopPlay();
                        }
                    }
                    sendStatusProgress(PROGRESS, getProgressPercent());
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Dispatches dismissal and UI-update messages to the ItemSpeakerCheck it was built with; other
     * message codes are ignored.
     */
    public static class SpeakerHandler extends StaticHandler<ItemSpeakerCheck> {
        public SpeakerHandler(ItemSpeakerCheck object, Looper looper) {
            super(object, looper);
        }

        @Override
        public void handleMessage(Message msg, ItemSpeakerCheck object) {
            Log.d(TAG, "handleMessage");
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    object.dismissDialog();
                    break;
                case MSG_UPDATE_UI:
                    object.updateUiFromMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * KEY is the map key for manual actions and PLAY its only value, 0; the IntDef is checked at
     * source level only.
     */
    @IntDef(value = {ManualActions.PLAY})
    @Retention(RetentionPolicy.SOURCE)
    private @interface ManualActions {
        String KEY = "action";
        int PLAY = 0;
    }
}

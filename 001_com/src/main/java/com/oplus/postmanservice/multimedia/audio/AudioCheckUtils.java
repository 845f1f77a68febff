package com.oplus.postmanservice.multimedia.audio;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * Every helper looks up the system service on each call and does not check the result for null. A
 * context that returns no service makes the call throw NullPointerException.
 */
public class AudioCheckUtils {
    public static int getCallState2(Context params) {
        return ((TelephonyManager)params.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
    }

    public static int getStreamMaxVolume2(Context params,int streamType) {
        return ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(streamType);
    }

    public static int getStreamVolume2(Context params,int streamType) {
        return ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(streamType);
    }

    /**
     * This only reads routing state and changes nothing. The same holds for the other is… and get…
     * helpers.
     */
    public static boolean isBluetoothA2dpOn2(Context params) {
        return ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).isBluetoothA2dpOn();
    }

    public static boolean isWiredHeadsetOn2(Context params) {
        return ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public static boolean isInCall2(Context params) {
        return ((TelecomManager)params.getSystemService(Context.TELECOM_SERVICE)).isInCall();
    }

    public static boolean isSpeakerphoneOn2(Context params) {
        return ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    /**
     * The mode value goes straight to AudioManager.setMode without a range check. Callers must
     * pass one of the AudioManager MODE_ constants.
     */
    public static void setAudioMode(Context context, int l_mode) {
        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setMode(l_mode);
    }

    public static void setSpeakerphoneOn2(Context params, boolean on) {
        ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    public static void setStreamVolume2(Context params,
                                         int streamType, int index) {
        // 4 = AudioManager.FLAG_PLAY_SOUND
        ((AudioManager)params.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(streamType, index, 4);
    }
}

/*
 * Thin static wrappers that fetch the telephony, telecom or audio system service from the given
 * Context on every call and forward one query or setting to it. No service is cached, so each call
 * does its own lookup and the Context must be non-null.
 */
package com.oplus.postmanservice.multimedia.audio;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

public class AudioCheckUtils {
    /**
     * Returns the TelephonyManager call state of the device; isInCall instead asks TelecomManager.
     */
    public static int getCallState(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
    }

    public static int getStreamMaxVolume(Context context, int streamType) {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(streamType);
    }

    public static int getStreamVolume(Context context, int streamType) {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(streamType);
    }

    public static boolean isBluetoothA2dpOn(Context context) {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isBluetoothA2dpOn();
    }

    public static boolean isWiredHeadsetOn(Context context) {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public static boolean isInCall(Context context) {
        return ((TelecomManager)context.getSystemService(Context.TELECOM_SERVICE)).isInCall();
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    /**
     * Changes the global audio mode through AudioManager.setMode, which affects every app until it
     * is changed again.
     */
    public static void setAudioMode(Context context, int mode) {
        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setMode(mode);
    }

    public static void setSpeakerphoneOn(Context context, boolean on) {
        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    /**
     * FLAG_PLAY_SOUND makes the system play its volume-change sound at the new index.
     */
    public static void setStreamVolume(Context context,
                                         int streamType, int index) {
        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(streamType, index, AudioManager.FLAG_PLAY_SOUND);
    }
}

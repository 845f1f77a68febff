package com.oplus.postmanservice.multimedia.audio.detect;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * This class declares no fields or methods of its own.
 */
public class DetectAudioHeadset {

    /**
     * The TypeToken subclass keeps the generic HashMap<String, Object> type, which Gson
     * needs to deserialize it.
     */
    static class StringObjectMapTypeToken extends TypeToken<HashMap<String, Object>> {
    }
}

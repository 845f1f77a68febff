package com.oplus.postmanservice.multimedia.audio.detect;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The anonymous TypeToken subclass keeps the generic HashMap<String, Object> type, which Gson
 * needs to deserialize it.
 */
class DetectAudioHeadset$1 extends TypeToken<HashMap<String, Object>> {
}

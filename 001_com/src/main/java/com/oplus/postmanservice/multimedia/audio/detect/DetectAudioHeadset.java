package com.oplus.postmanservice.multimedia.audio.detect;

/**
 * This class declares no fields or methods of its own.
 */
public class DetectAudioHeadset {
}

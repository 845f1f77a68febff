/*
 * Declares a detection handler that adds nothing to MultimediaDetectHandler.
 */
package com.oplus.postmanservice.multimedia.audio.detect;

import com.oplus.postmanservice.multimedia.MultimediaDetectHandler;

public class DetectHeadsetDevice extends MultimediaDetectHandler {
}

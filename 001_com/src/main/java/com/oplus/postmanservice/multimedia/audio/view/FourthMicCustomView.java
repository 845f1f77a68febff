/*
 * Adds no behaviour to MicrophoneCustomView: each of its four constructors forwards its arguments
 * unchanged, so this view inflates, handles clicks and reacts to update() exactly like the parent
 * class.
 */
package com.oplus.postmanservice.multimedia.audio.view;

import android.content.Context;
import android.util.AttributeSet;

public class FourthMicCustomView extends MicrophoneCustomView {

    public FourthMicCustomView(Context context) {
        super(context);
    }

    public FourthMicCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourthMicCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FourthMicCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

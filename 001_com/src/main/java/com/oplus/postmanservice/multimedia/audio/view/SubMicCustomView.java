/*
 * A MicrophoneCustomView under another type name; its four constructors forward to the parent's
 * matching ones, so layout, button states and update() handling all come from MicrophoneCustomView
 * unchanged.
 */
package com.oplus.postmanservice.multimedia.audio.view;

import android.content.Context;
import android.util.AttributeSet;

public class SubMicCustomView extends MicrophoneCustomView {

    public SubMicCustomView(Context context) {
        super(context);
    }

    public SubMicCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubMicCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SubMicCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

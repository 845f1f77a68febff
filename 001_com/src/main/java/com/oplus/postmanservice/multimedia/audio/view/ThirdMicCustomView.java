/*
 * Declares only four constructors, each passing its arguments straight to the matching
 * MicrophoneCustomView constructor, so this view shares the parent's layout, record button and
 * update() handling without change.
 */
package com.oplus.postmanservice.multimedia.audio.view;

import android.content.Context;
import android.util.AttributeSet;

public class ThirdMicCustomView extends MicrophoneCustomView {

    public ThirdMicCustomView(Context context) {
        super(context);
    }

    public ThirdMicCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThirdMicCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThirdMicCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}

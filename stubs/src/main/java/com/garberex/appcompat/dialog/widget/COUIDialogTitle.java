/*
 * Stand-in for the vendor UI library's COUIDialogTitle: a dialog's title text.
 */
package com.garberex.appcompat.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class COUIDialogTitle extends AppCompatTextView {

    public COUIDialogTitle(Context context) {
        super(context);
    }

    public COUIDialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIDialogTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

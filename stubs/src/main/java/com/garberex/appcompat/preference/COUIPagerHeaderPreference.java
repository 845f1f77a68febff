/*
 * Stand-in for the vendor UI library's COUIPagerHeaderPreference: androidx's Preference.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPagerHeaderPreference extends Preference {

    public COUIPagerHeaderPreference(Context context) {
        super(context);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

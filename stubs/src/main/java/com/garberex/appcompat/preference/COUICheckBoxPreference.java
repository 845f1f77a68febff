/*
 * Stand-in for the vendor UI library's COUICheckBoxPreference: androidx's CheckBoxPreference.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class COUICheckBoxPreference extends CheckBoxPreference {

    public COUICheckBoxPreference(Context context) {
        super(context);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

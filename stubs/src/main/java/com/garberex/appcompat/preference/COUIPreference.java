/*
 * Stand-in for the vendor UI library's COUIPreference: an androidx Preference that is drawn as
 * part of a card group.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPreference extends Preference implements COUICardSupportInterface {

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean supportCardUse = true;

    @Override
    public boolean isSupportCardUse() {
        return supportCardUse;
    }

    /**
     * Whether the row is drawn as part of a card group (the shrunk name that callers use).
     */
    public void f(boolean supportCardUse) {
        this.supportCardUse = supportCardUse;
    }
}

/*
 * Stand-in for the vendor UI library's COUIPreferenceFragment: androidx's PreferenceFragmentCompat.
 */
package com.garberex.appcompat.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * The vendor fragment creates no preferences itself; subclasses add theirs after calling it.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}

/*
 * Stand-in for the vendor UI library's COUIPreferenceFragment: androidx's PreferenceFragmentCompat,
 * whose onCreatePreferences adds nothing (subclasses add their preferences and may call it).
 */
package com.garberex.appcompat.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}

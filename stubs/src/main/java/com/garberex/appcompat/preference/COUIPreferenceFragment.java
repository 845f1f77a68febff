/*
 * Stand-in for the vendor UI library's COUIPreferenceFragment: androidx's PreferenceFragmentCompat.
 */
package com.garberex.appcompat.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
}

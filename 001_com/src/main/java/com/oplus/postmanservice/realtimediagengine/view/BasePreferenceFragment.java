package com.oplus.postmanservice.realtimediagengine.view;

import android.content.Context;

import com.garberex.appcompat.preference.COUIPreferenceFragment;

/**
 * Keeps the attached Context for subclasses. It is null until onAttach runs.
 */
public abstract class BasePreferenceFragment extends COUIPreferenceFragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

/*
 * Keeps the Context passed to onAttach in mContext, so subclasses can use it once the fragment is
 * attached.
 */
package com.oplus.postmanservice.baseview.fragment;

import android.content.Context;

import com.garberex.appcompat.preference.COUIPreferenceFragment;

public abstract class BasePreferenceFragment extends COUIPreferenceFragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}

/*
 * Stand-in for the vendor UI library's COUIFragmentStateAdapter: androidx's FragmentStateAdapter.
 */
package com.garberex.appcompat.viewpager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Adds nothing to androidx's FragmentStateAdapter; each constructor passes its arguments straight
 * on.
 */
public abstract class COUIFragmentStateAdapter extends FragmentStateAdapter {

    public COUIFragmentStateAdapter(FragmentActivity activity) {
        super(activity);
    }

    public COUIFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public COUIFragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }
}

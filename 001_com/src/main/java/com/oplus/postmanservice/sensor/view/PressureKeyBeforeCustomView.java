/*
 * First screen of the pressure key check. It inflates its own layout and hides both base class
 * buttons, so it offers no yes or no choice.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;

public class PressureKeyBeforeCustomView extends BaseCustomView {
    public PressureKeyBeforeCustomView(Context context) {
        super(context);
    }

    @Override
    public View initCustomView(View view) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.manu_custom_pressure_key_before, this, false);
        if (mPositiveView != null) {
            mPositiveView.setVisibility(GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(GONE);
        }
        return root;
    }
}

/*
 * Builds the content of the fingerprint check screen. initCustomView hides the base class's
 * positive and negative buttons and wires an "unable to enter" text as the control that reports
 * failure. It then picks the illustration from the sensor type reported by SensorUtils. Nothing in
 * this view produces a positive result.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.utils.SensorUtils;

public class FingerprintCustomView extends BaseCustomView {
    private static final String TAG = "FingerprintCustomView";
    private static final String FINGER_TYPE_OPTICAL = "optical";
    private TextView mTopTitle;
    private TextView mUnableEnter;

    public FingerprintCustomView(Context context) {
        this(context, null);
    }

    public FingerprintCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FingerprintCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View view) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.manu_custom_fingerprint_view, this, false);
        mTopTitle = root.findViewById(R.id.fingerprint_view_title_top);
        mUnableEnter = root.findViewById(R.id.fingerprint_unable_to_enter);
        // The link text takes the theme's couiColorPrimary, and mContext is cast to
        // ContextThemeWrapper, so the view must be built with a context of that type.
        mUnableEnter.setTextColor(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) mContext,
                com.support.appcompat.R.attr.couiColorPrimary));

        if (mTopTitle != null) {
            mTopTitle.setText(R.string.fingerprint_top_title);
        }

        // Hiding both base buttons leaves the unable-to-enter text as the only control here that
        // reports a result.
        mPositiveView.setVisibility(View.GONE);
        mNegativeView.setVisibility(View.GONE);
        mUnableEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports failure through the inherited setNegativeResult.
                FingerprintCustomView.this.setNegativeResult();
            }
        });

        ImageView imageView = root.findViewById(R.id.fingerprint_view_content_1);
        // Optical and ultrasonic sensors share one picture, and every other sensor type gets the
        // physics picture.
        if(SensorUtils.isOpticalSensor() || SensorUtils.isUltrasonicSensor()){
            imageView.setImageResource(R.drawable.ic_fingerprint_bg_optical);
        } else {
            imageView.setImageResource(R.drawable.ic_fingerprint_bg_physics);
        }
        return root;
    }
}

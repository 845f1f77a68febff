/*
 * Supplies the body of a foldable-device hint dialog: initCustomView inflates the hint layout and
 * hides both button views inherited from BaseCustomView.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detectrepairengine.R;

/**
 * 折叠屏设备提醒自定义提示框布局
 */

public class FoldDeviceHintCusView extends BaseCustomView {

    public FoldDeviceHintCusView(Context context) {
        super(context);
    }

    @Override
    public View initCustomView(View dialog) {
        // Inflated without attaching to this, so the layout only appears where the caller adds the
        // returned view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fold_device_hint_custom_view, this, false);
        mPositiveView.setVisibility(GONE);
        mNegativeView.setVisibility(GONE);
        return view;
    }
}

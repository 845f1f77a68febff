/*
 * Compound view that shows one permission's name and purpose in two text views from
 * permission_result_layout. Every constructor chains to the three-argument one, which inflates the
 * layout before any setter can run, so setName and setPurpose find their text views already bound.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.postmanservice.detectrepairengine.R;

public class PermissionResultView extends LinearLayout {

    public TextView permissionNameView;
    public TextView permissionPurposeView;

    public PermissionResultView(Context context) {
        this(context, null);
    }

    public PermissionResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // The two-argument inflate attaches the layout's views as children of this, which is why
        // findViewById on this can find the text views next.
        LayoutInflater.from(context).inflate(R.layout.permission_result_layout, this);
        permissionNameView = findViewById(R.id.tv_permission_name);
        permissionPurposeView = findViewById(R.id.tv_permission_purpose);
    }

    public void setName(String permissionName) {
        permissionNameView.setText(permissionName);
    }

    public void setPurpose(String permissionPurpose) {
        permissionPurposeView.setText(permissionPurpose);
    }
}

/*
 * Stand-in for the vendor UI library's COUIJumpPreference: a row that opens another page. At its
 * end it shows an assignment text (with an optional red dot), a status text, a jump text and an
 * arrow.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.support.preference.R;

public class COUIJumpPreference extends COUIPreference {
    private CharSequence assignment;
    private CharSequence statusText1;
    private CharSequence jump;
    private int assignRedDotMode;

    public COUIJumpPreference(Context context) {
        this(context, null);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.preference.R.attr.preferenceStyle);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.coui_preference_widget_jump);
    }

    public void setAssignment(CharSequence assignment) {
        this.assignment = assignment;
        notifyChanged();
    }

    public void setStatusText1(CharSequence text) {
        statusText1 = text;
        notifyChanged();
    }

    public void setJump(CharSequence jump) {
        this.jump = jump;
        notifyChanged();
    }

    /** 0: no red dot beside the assignment; otherwise a dot is shown. */
    public void setAssignRedDotMode(int mode) {
        assignRedDotMode = mode;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        bindText(holder, R.id.assignment, assignment);
        bindText(holder, R.id.coui_statusText1, statusText1);
        bindText(holder, R.id.coui_jump_text, jump);
        View dot = holder.findViewById(R.id.coui_assign_red_dot);
        if (dot != null) {
            dot.setVisibility(assignRedDotMode != 0 && !TextUtils.isEmpty(assignment)
                    ? View.VISIBLE : View.GONE);
        }
    }

    private static void bindText(PreferenceViewHolder holder, int id, CharSequence text) {
        View view = holder.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}

/*
 * A jump preference that restyles its assignment text after the base binding. Each time a row is
 * bound, the view with id assignment gets the couiTextButtonM text appearance and a text color
 * taken from COUIContextUtil.a with couiColorPrimary. SettingsFragment uses it for the version
 * row, whose assignment text is set when an update is found.
 */
package com.oplus.postmanservice.self.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.support.preference.R;

public class UpdatePreference extends COUIJumpPreference {
    /**
     * Stored by every constructor, though onBindViewHolder uses getContext instead.
     */
    public Context context;

    public UpdatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public UpdatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public UpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public UpdatePreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // The base binding runs first so its styling can be overridden. The color is set after
        // setTextAppearance because a text appearance can change the text color, and the null
        // check covers layouts without an assignment view.
        super.onBindViewHolder(holder);
        TextView tvAssignment = (TextView) holder.findViewById(R.id.assignment);
        if (null != tvAssignment) {
            tvAssignment.setTextAppearance(com.support.appcompat.R.style.couiTextButtonM);
            tvAssignment.setTextColor(COUIContextUtil.a(getContext(), com.support.appcompat.R.attr.couiColorPrimary));
        }
    }

}

/*
 * Stand-in for the vendor UI library's COUICheckBox: an AppCompatCheckBox with three states
 * (0 unchecked, 1 partly checked, 2 checked) and a listener told of each state change.
 */
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;

    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    private int state = SELECT_NONE;
    private boolean changing;
    private OnStateChangeListener listener;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (state == newState && isChecked() == (newState == SELECT_ALL)) {
            return;
        }
        state = newState;
        changing = true;
        super.setChecked(newState == SELECT_ALL);
        changing = false;
        refreshDrawableState();
        if (listener != null) {
            listener.onStateChanged(this, newState);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (changing) {
            super.setChecked(checked);
        } else {
            setState(checked ? SELECT_ALL : SELECT_NONE);
        }
    }

    @Override
    public void toggle() {
        setState(state == SELECT_ALL ? SELECT_NONE : SELECT_ALL);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }
}

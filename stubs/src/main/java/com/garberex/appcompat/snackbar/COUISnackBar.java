/*
 * Stand-in for the vendor UI library's COUISnackBar: a bar with a text and an optional action that
 * appears at the bottom of the screen's content and goes away after its time.
 */
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUISnackBar extends LinearLayout {
    private final TextView contentView;
    private final Button actionView;
    private ViewGroup parent;
    private int duration;

    public COUISnackBar(Context context) {
        this(context, null);
    }

    public COUISnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xF0303030);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        contentView = new TextView(context);
        contentView.setTextColor(0xFFFFFFFF);
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context, null, androidx.appcompat.R.attr.borderlessButtonStyle);
        actionView.setTextColor(0xFF81C784);
        actionView.setVisibility(GONE);
        addView(actionView);
    }

    /** Makes a bar for the screen that holds the view; duration in ms (0: stays). */
    public static COUISnackBar w(View view, String content, int duration) {
        COUISnackBar bar = new COUISnackBar(view.getContext());
        bar.parent = findParent(view);
        bar.contentView.setText(content);
        bar.duration = duration;
        return bar;
    }

    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    /** Sets the action's text and what a tap on it does; the tap also hides the bar. */
    public void y(int textId, View.OnClickListener listener) {
        actionView.setText(textId);
        actionView.setVisibility(VISIBLE);
        actionView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /** Shows the bar. */
    public void A() {
        if (parent == null || getParent() != null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parent.addView(this, params);
        if (duration > 0) {
            postDelayed(this::dismiss, duration);
        }
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

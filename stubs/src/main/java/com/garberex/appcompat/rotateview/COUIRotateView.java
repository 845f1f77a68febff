/*
 * Stand-in for the vendor UI library's COUIRotateView: an expand arrow that points down when
 * expanded and turns back when collapsed.
 */
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private static final float EXPANDED_ROTATION = 180f;
    private boolean expanded;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setRotation(expanded ? EXPANDED_ROTATION : 0f);
    }

    /** Turns the arrow to the other state with an animation. */
    public void e() {
        expanded = !expanded;
        animate().rotation(expanded ? EXPANDED_ROTATION : 0f).start();
    }
}

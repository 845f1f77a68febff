/*
 * Stand-in for the vendor's animation view (a vector animation player): an ImageView whose
 * progress runs from 0 to 1 while playing. No animation file is loaded; the view shows its drawable
 * turned by the progress.
 */
package com.oplus.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EffectiveAnimationView extends AppCompatImageView {
    private static final long DURATION_MS = 1000L;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(a -> setProgress((Float) a.getAnimatedValue()));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        setRotation(progress * 360f);
    }

    public float getProgress() {
        return progress;
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    /** Plays the animation. */
    public void v() {
        animator.start();
    }

    /** Cancels the animation. */
    public void u() {
        animator.cancel();
    }
}

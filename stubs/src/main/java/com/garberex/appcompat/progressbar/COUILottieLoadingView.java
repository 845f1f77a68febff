/*
 * Stand-in for the vendor UI library's COUILottieLoadingView: a frame holding a looping
 * EffectiveAnimationView that plays while the frame is shown.
 */
package com.garberex.appcompat.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.anim.EffectiveAnimationView;

public class COUILottieLoadingView extends FrameLayout {
    private final EffectiveAnimationView loadingView;

    public COUILottieLoadingView(Context context) {
        this(context, null);
    }

    public COUILottieLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUILottieLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadingView = new EffectiveAnimationView(context);
        loadingView.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public EffectiveAnimationView getLoadingView() {
        return loadingView;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (loadingView == null) {
            return;
        }
        if (isShown()) {
            loadingView.v();
        } else {
            loadingView.u();
        }
    }
}

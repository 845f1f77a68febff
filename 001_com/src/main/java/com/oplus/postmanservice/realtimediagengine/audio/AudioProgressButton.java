/*
 * Combines an image button with an AudioProgressBar ring sized to match it. setProgress dims and
 * disables the image while a value below 100 is in progress. On 100 it re-enables the image and
 * clears the ring. Click listeners attach to the inner image, so a disabled image also stops
 * clicks.
 */
package com.oplus.postmanservice.realtimediagengine.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AudioProgressButton extends RelativeLayout {

    private ImageView mImageButton;
    private AudioProgressBar mProgressBar;

    public AudioProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.audio_progress_button, this, true);
        mProgressBar = (AudioProgressBar) findViewById(AppResources.IdRes.audio_progress_bar);
        mImageButton = (ImageView) findViewById(AppResources.IdRes.audio_progress_button);
        updateButtonSize();
    }

    /**
     * Makes the ring a square as wide as the image's drawable; the inflated image must already
     * have a drawable or getDrawable returns null. It runs in the constructor before the first
     * layout, so editing the params in place takes effect without requestLayout.
     */
    private void updateButtonSize() {
        int width = mImageButton.getDrawable().getIntrinsicWidth();
        ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();
        // LayoutParams here resolves to RelativeLayout.LayoutParams, so the cast expects the
        // ring's parent to supply that type.
        LayoutParams layoutParams = (LayoutParams) lp;
        layoutParams.width = width;
        layoutParams.height = width;
    }

    public void setDescription(String description) {
        mImageButton.setContentDescription(description);
    }

    public void setImage(int resId) {
        mImageButton.setImageResource(resId);
    }

    /**
     * Takes a resource id rather than a Drawable, so it overloads the View method of the same
     * name; a layout without the background image is ignored.
     */
    public void setBackgroundDrawable(int resId) {
        ImageView bg = (ImageView) findViewById(AppResources.IdRes.audio_progress_bg);
        if (bg != null) {
            bg.setImageResource(resId);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mImageButton.setOnClickListener(listener);
    }

    public void disableButton() {
        setButtonEnabled(false);
    }

    /**
     * Clears the ring regardless of the enabled state requested.
     */
    public void reset(boolean enable) {
        setButtonEnabled(enable);
        mProgressBar.setProgress(0);
    }

    /**
     * For example, 40 disables the image and draws 144 degrees, while 100 re-enables it and draws
     * an empty ring. The isEnabled check skips redundant alpha changes once the image is already
     * disabled.
     */
    public void setProgress(int progress) {
        if (progress == 100) {
            setButtonEnabled(true);
            progress = 0;
        } else if (mImageButton.isEnabled()) {
            setButtonEnabled(false);
        }
        mProgressBar.setProgress(progress);
    }

    /**
     * Half alpha is the only visual cue for the disabled state.
     */
    private void setButtonEnabled(boolean enable) {
        mImageButton.setEnabled(enable);
        if (enable) {
            mImageButton.setAlpha(1.0F);
        } else {
            mImageButton.setAlpha(0.5F);
        }
    }
}

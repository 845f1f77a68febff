/*
 * Wraps a RoundProgressBar around an image button and ties the button's enabled state to progress.
 * While progress runs, the button is disabled and dimmed; reaching 100 clears the ring and enables
 * the button again. Clicks and the content description go to the inner button, not to the layout.
 */
package com.oplus.postmanservice.detect.realtime.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.oplus.postmanservice.detectrepairinterface.R;

/**
 * RoundProgressButton
 */
public class RoundProgressButton extends RelativeLayout {

    public ImageView background;
    public RoundProgressBar progressBar;
    public ImageView button;

    public RoundProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.round_progress_button, this, true);
        progressBar = findViewById(R.id.progress_bar);
        button = findViewById(R.id.progress_button);
        background = findViewById(R.id.img_bg);
        updateSize();
    }

    public final void updateSize() {
        // The ring is sized square to the intrinsic width of the button image, so the layout must
        // give the button a drawable before this runs in the constructor.
        Drawable drawable = button.getDrawable();
        int width = drawable.getIntrinsicWidth();
        RelativeLayout.LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.width = width;
        params.height = width;
    }

    public void disable() {
        setButtonEnabled(false);
    }

    /**
     * reset
     * @param enable enable
     */
    public void resetProgress(boolean enable) {
        setButtonEnabled(enable);
        progressBar.setProgress(0);
    }

    /**
     * setProgress
     * @param progress progress
     */
    public void setProgress(int progress) {
        // 100 is treated as completion: the ring goes back to 0 and the button is re-enabled. Any
        // other value, for example 40, keeps the button disabled while the ring shows 144 degrees.
        if (progress == 100) {
            progress = 0;
            setButtonEnabled(true);
        } else {
            if (button.isEnabled()) {
                setButtonEnabled(false);
            }
        }
        progressBar.setProgress(progress);
    }

    public final void setButtonEnabled(boolean enable) {
        button.setEnabled(enable);
        if (enable) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.5f);
        }
    }

    public void setBackgroundDrawable(@DrawableRes int resId) {
        if (background != null) {
            background.setImageResource(resId);
        }
    }

    public void setDescription(String description) {
        button.setContentDescription(description);
    }

    public void setImage(int resId) {
        button.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Overridden so listeners attach to the inner image button; clicks elsewhere in the layout
        // do not reach the listener.
        button.setOnClickListener(l);
    }
}

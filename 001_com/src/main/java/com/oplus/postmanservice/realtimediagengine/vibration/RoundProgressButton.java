/*
 * Composite widget that layers a progress ring and an image button over a background image, all
 * inflated from one layout. While progress runs, the button is disabled and dimmed. When progress
 * reaches 100, the button is enabled again and the ring is cleared.
 */
package com.oplus.postmanservice.realtimediagengine.vibration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oplus.postmanservice.realtimediagengine.sensor.ResourceIds;

public class RoundProgressButton extends RelativeLayout {
    private RoundProgressBar progressBar;
    private ImageView button;
    private ImageView backgroundImage;

    public RoundProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ResourceIds.layout.round_progress_button, this, true);

        progressBar = (RoundProgressBar) findViewById(ResourceIds.id.progress_bar);
        button = (ImageView) findViewById(ResourceIds.id.progress_button);
        backgroundImage = (ImageView) findViewById(ResourceIds.id.img_bg);

        updateButtonSize();
    }

    /**
     * Makes the ring a square as wide as the button drawable's intrinsic width, so it matches the
     * icon. The layout params are changed in place after inflation.
     */
    private void updateButtonSize() {
        int size = button.getDrawable().getIntrinsicWidth();
        RelativeLayout.LayoutParams progressBarParam = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressBarParam.width = size;
        progressBarParam.height = size;
    }

    public void setDescription(String description) {
        button.setContentDescription(description);
    }

    public void setBackgroundDrawable(int backgroundResId) {
        if (backgroundImage != null) {
            backgroundImage.setImageResource(backgroundResId);
        }
    }

    public void setImage(int drawableId) {
        button.setImageResource(drawableId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    public void disable() {
        setButtonEnabled(false);
    }

    /**
     * Sets the enabled state directly and empties the ring.
     */
    public void resetProgress(boolean buttonEnabled) {
        setButtonEnabled(buttonEnabled);
        progressBar.setProgress(0);
    }

    /**
     * A value of 100 enables the button and resets the ring to empty. Any other value disables the
     * button if it is enabled and draws that percentage, so 40 draws 144 degrees.
     */
    public void updateProgress(int progress) {
        if(progress == 100) {
            setButtonEnabled(true);
            progress = 0;
        } else {
            if(button.isEnabled()) {
                setButtonEnabled(false);
            }
        }

        progressBar.setProgress(progress);
    }

    /**
     * Disabled buttons are shown at half opacity and enabled ones fully opaque.
     */
    private void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.5f);
        }
    }
}

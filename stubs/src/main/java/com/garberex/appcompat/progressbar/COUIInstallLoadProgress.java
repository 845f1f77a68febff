/*
 * Stand-in for the vendor UI library's COUIInstallLoadProgress: a download button that fills with
 * its progress (0 to 100) and shows a text.
 */
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class COUIInstallLoadProgress extends AppCompatButton {
    private static final int MAX = 100;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int touchModeWidth;

    public COUIInstallLoadProgress(Context context) {
        this(context, null);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.argb(0x60, 0x2E, 0x7D, 0x32));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setTextId(int resId) {
        setText(resId);
    }

    /** Width the button takes in touch mode (0: as laid out). */
    public void setTouchModeWidth(int width) {
        touchModeWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (touchModeWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(touchModeWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / (float) MAX, getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}

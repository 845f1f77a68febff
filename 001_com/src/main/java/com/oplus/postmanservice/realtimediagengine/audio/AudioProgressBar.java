/*
 * Draws a circular progress arc in the theme's primary color: the constructor sets up a
 * round-capped stroke paint, setProgress turns a percentage into degrees and requests a redraw,
 * and onDraw sweeps the arc clockwise from the top of the view.
 */
package com.oplus.postmanservice.realtimediagengine.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;

public class AudioProgressBar extends View {

    /**
     * Built on the first draw from the view width and reused on every later draw.
     */
    private RectF mBounds;
    private Paint mPaint;

    private int mStrokeWidth;
    private int mProgress;

    public AudioProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = AndroidVersionUtils.getAttrColor(context, AppResources.AttrRes.couiColorPrimary);
        mStrokeWidth = getResources().getDimensionPixelSize(AppResources.DimenRes.round_progress_bar_stroke_width);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBounds == null) {
            int half = getWidth() / 2;
            // Insets the square by half the stroke so the stroke stays inside the view; for
            // example, width 100 and stroke 8 give half 50, offset 46 and a rect from 4 to 96,
            // with the width used for both axes.
            int offset = half - mStrokeWidth / 2;
            mBounds = new RectF(half - offset, half - offset, half + offset, half + offset);
        }

        // A start angle of -90 is twelve o'clock, and useCenter false draws only the ring segment
        // with no radii to the center.
        canvas.drawArc(mBounds, -90, mProgress, false, mPaint);
    }

    public void setProgress(int progress) {
        // Multiplying before dividing keeps integer precision, so 50 gives 180 degrees and 33
        // gives 11880 / 100 = 118.
        mProgress = progress * 360 / 100;
        invalidate();
    }
}

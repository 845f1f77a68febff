/*
 * Draws a round-capped ring arc in the theme's primary color, starting at the top and sweeping
 * clockwise as progress rises from 0 to 100 percent.
 */
package com.oplus.postmanservice.realtimediagengine.vibration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.postmanservice.realtimediagengine.sensor.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;

public class RoundProgressBar extends View {
    private Paint paint;
    private RectF bounds;
    private int progress;
    private int strokeWidth;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int ringColor = AndroidVersionUtils.getAttrColor(context, ResourceIds.attr.couiColorPrimary);
        strokeWidth = getResources().getDimensionPixelSize(ResourceIds.dimen.round_progress_bar_stroke_width);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ringColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(bounds == null) {
            // Ring bounds are computed once, on the first draw, from the width alone and inset by
            // half the stroke so the stroke stays inside the view. For example, width 100 and
            // stroke 10 give radius 45 and bounds 5..95. A later resize does not recompute them.
            int radius = getWidth() / 2 - strokeWidth / 2;
            int x = getWidth() / 2 - radius;
            int y = getWidth() / 2 - radius;
            bounds = new RectF(x, y, getWidth() / 2 + radius, getWidth() / 2 + radius);
        }

        // Starting at -90 degrees puts the start of the arc at twelve o'clock, and progress is
        // already stored in degrees.
        canvas.drawArc(bounds, -90, progress, false, paint);
    }

    public void setProgress(int progress) {
        // Converts a percentage to sweep degrees, so 25 gives 90 and 100 gives 360. Multiplying
        // before dividing keeps integer precision.
        this.progress = 360 * progress / 100;
        invalidate();
    }
}

/*
 * Draws a progress ring as a round-capped arc whose sweep grows clockwise from the top, in a theme
 * colour looked up from the context.
 */
package com.oplus.postmanservice.detect.realtime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.support.appcompat.R;

/**
 * RoundProgressBar，圆形原点图，用于检测的进度缓冲显示
 */
public class RoundProgressBar extends View {
    public int sweepAngle;
    public int strokeWidth;
    public RectF rect;
    public Paint paint;

    public RoundProgressBar(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundProgressBar(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // The context is cast to ContextThemeWrapper, so the view must be created with a themed
        // context such as an Activity.
        final int color = PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) context, R.attr.couiColorBlue);
        strokeWidth = getResources().getDimensionPixelSize(
                com.oplus.postmanservice.detectrepair.common.R.dimen.round_progress_bar_stroke_width);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
    }

    /**
     * 设置进度
     * @param progress [0,100]
     */
    public void setProgress(int progress) {
        // Integer arithmetic maps percent to degrees: 25 gives 90, and 33 gives 118 because the
        // division truncates.
        sweepAngle = progress * 360 / 100;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect == null) {
            // The square bounds are built once from the width on the first draw and then reused.
            // They are inset by half the stroke so the stroke stays inside the view; for example,
            // width 100 and stroke 8 give bounds from 4 to 96.
            int center = getWidth() / 2;
            int dis = center - strokeWidth / 2;
            rect = new RectF(center - dis, center - dis, center + dis, center + dis);
        }
        // A start angle of -90 degrees begins the arc at twelve o'clock.
        canvas.drawArc(rect, -90, sweepAngle, false, paint);
    }
}

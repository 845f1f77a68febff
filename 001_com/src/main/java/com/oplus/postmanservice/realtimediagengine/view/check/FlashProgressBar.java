/*
 * A ProgressBar that sweeps a highlight bitmap across its filled part each time the progress value
 * actually changes. A ValueAnimator moves an x offset from minus the bitmap width to the screen
 * width. Its update listener stores the offset and invalidates, and onDraw draws the bitmap
 * clipped at the filled width. Its end listener restarts the sweep until progress reaches max,
 * then discards the animator. Both listeners hold the bar weakly. Detaching or stopFlash cancels
 * and discards the animator, and the next startFlash builds a new one.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.oplus.postmanservice.res.ResourceIds;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.lang.ref.WeakReference;

public class FlashProgressBar extends ProgressBar {

    private Bitmap mFlashBitmap;
    private Paint mPaint;
    private int mBmpWidth;
    /**
     * Left x of the highlight for the current frame, written by FlashUpdateListener.
     */
    private float mOffsetX;
    /**
     * Cached display width; 0 means not yet read.
     */
    private int mScreenWidth;

    /**
     * Reused for the clipped draw. The fixed sides are set in the constructor and the moving sides
     * in onDraw.
     */
    private Rect mSrcRect;
    private Rect mDstRect;

    private ValueAnimator mAnimator;

    public FlashProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        COUIDarkModeUtil.setForceDarkAllowed(this, false);
        // Decoded once. Its width sets the sweep's start and the clip math, and its height sets
        // both rects' bottom.
        mFlashBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable.line);
        mBmpWidth = mFlashBitmap.getWidth();
        int bmpHeight = mFlashBitmap.getHeight();
        mPaint = new Paint();
        // Half alpha (127 of 255) is applied only when COUIDarkModeUtil.isDarkMode(context) returns
        // true and the device is not a tablet.
        if (COUIDarkModeUtil.isDarkMode(context)) {
            if (!JudgeUtils.isTablet()) {
                mPaint.setAlpha(0x7F);
            }
        }

        mSrcRect = new Rect();
        mSrcRect.left = 0;
        mSrcRect.top = 0;
        mSrcRect.bottom = bmpHeight;

        mDstRect = new Rect();
        mDstRect.top = 0;
        mDstRect.bottom = bmpHeight;
    }

    @Override
    public void setProgress(int progress) {
        int oldProgress = getProgress();
        // Compared after super because ProgressBar clamps to its range. With max 100 and progress
        // 100, setProgress(120) stays at 100 and starts no sweep.
        super.setProgress(progress);
        if (oldProgress == getProgress()) {
            // The progress does not change
            return;
        }
        startFlash();
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        int oldProgress = getProgress();
        super.setProgress(progress, animate);
        if (oldProgress == getProgress()) {
            // The progress does not change
            return;
        }
        startFlash();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn unless a sweep is running, and that includes its start delay.
        if (mAnimator == null || !mAnimator.isRunning()) {
            return;
        }
        // Filled width in pixels. For example, progress 30 of 100 on a 600 px bar gives 180.
        float progressY = (float) (getProgress() * getWidth()) / getMax();
        if (mOffsetX > progressY) {
            return;
        }
        if (mOffsetX + mBmpWidth <= progressY) {
            canvas.drawBitmap(mFlashBitmap, mOffsetX, 0, mPaint);
        } else {
            // Partial overlap: with a 100 px bitmap at offset 120 and fill 180, source columns
            // 0..60 are drawn into 120..180.
            mSrcRect.right = (int) (progressY - mOffsetX);
            mDstRect.left = (int) mOffsetX;
            mDstRect.right = (int) progressY;
            canvas.drawBitmap(mFlashBitmap, mSrcRect, mDstRect, mPaint);
        }
    }

    /**
     * The current progress starts the flash effect
     */
    public void startFlash() {
        // The animator is built lazily and reused. Each run is linear over 800 ms after a 200 ms
        // delay. A sweep already started is left alone, so progress changes during it do not
        // restart it.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(-mBmpWidth, getScreenWidth());
            mAnimator.setDuration(800L);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setStartDelay(200L);
            mAnimator.addListener(new FlashAnimatorListener(this));
            mAnimator.addUpdateListener(new FlashUpdateListener(this));
        }
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /**
     * Holds a running sweep where it is, for example while the check screen is in the background.
     */
    public void pause() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    /**
     * Goes on with a sweep held by pause.
     */
    public void resume() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    private int getScreenWidth() {
        // Reads widthPixels on first use only, so the sweep's end stays fixed even if the display
        // width changes later.
        if (mScreenWidth == 0) {
            Resources res = getContext().getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
        }
        return mScreenWidth;
    }

    /**
     * The end of flash
     */
    public void stopFlash() {
        // Acts only while started, including the start delay. Listeners are removed before cancel
        // for the same reason as in onDetachedFromWindow.
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private static class FlashUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<FlashProgressBar> flashProgressBarRef;

        public FlashUpdateListener(@NonNull FlashProgressBar progressBar) {
            flashProgressBarRef = new WeakReference<>(progressBar);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            FlashProgressBar progressBar = flashProgressBarRef.get();
            if (progressBar == null) {
                return;
            }
            Float value = (Float) animation.getAnimatedValue();
            // A null animated value puts the highlight at 0.
            progressBar.mOffsetX = (value == null) ? 0 : value;
            progressBar.invalidate();
        }
    }

    private static class FlashAnimatorListener implements Animator.AnimatorListener {
        private final WeakReference<FlashProgressBar> flashProgressBarRef;

        public FlashAnimatorListener(@NonNull FlashProgressBar progressBar) {
            flashProgressBarRef = new WeakReference<>(progressBar);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // do nothing
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            FlashProgressBar progressBar = flashProgressBarRef.get();
            if (progressBar == null) {
                Log.e("FlashProgressBar", "onAnimationEnd, flashProgressBar is null");
                return;
            }
            //Repeated circulation
            if (progressBar.getProgress() != progressBar.getMax()) {
                if (progressBar.mAnimator != null) {
                    progressBar.mAnimator.start();
                }
            } else {
                if (progressBar.mAnimator != null) {
                    progressBar.mAnimator.removeAllListeners();
                    progressBar.mAnimator.removeAllUpdateListeners();
                    progressBar.mAnimator.cancel();
                    progressBar.mAnimator = null;
                }
            }
        }
    }
}

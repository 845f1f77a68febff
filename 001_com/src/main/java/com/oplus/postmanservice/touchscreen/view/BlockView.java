/*
 * Draws a grid of rounded blocks that start gray and turn blue as a finger touches or drags over
 * them, and reports once every block is blue. The constructor turns padding, gap and corner radius
 * from dp into pixels, init reads the grid size and resets the colored state, and onSizeChanged
 * builds the block rectangles that onDraw and onTouchEvent both index, so a layout pass has to
 * come before drawing and touch handling. Listener calls are posted to the main-thread handler
 * rather than made during touch dispatch.
 */
package com.oplus.postmanservice.touchscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.postmanservice.touchscreen.R;

public class BlockView extends View {
    private static final String TAG = "BlockView";

    public final int padding;
    public final int gap;
    public int mRows = 8;
    public int mCols = 5;

    public final float cornerRadius;
    public Paint grayPaint;
    public Paint bluePaint;
    public int blockWidth;
    public int blockHeight;
    public boolean[][] coloredBlocks;
    public RectF[][] blockRects;

    public boolean allColored;
    public int coloredCount = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnBlocksColoredListener {
        void onBlocksColored();
    }

    public OnBlocksColoredListener onBlocksColoredListener;

    public BlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp, scaled by density and truncated to int; at density 2.75 the padding is
        // 22 px and the gap and radius are 11 px each.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
        cornerRadius = (int) (4 * getResources().getDisplayMetrics().density);

        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        Log.i(TAG, "init");
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                    R.styleable.block_view);
            mRows = attributes.getInt(R.styleable.block_view_rows, 8);
            mCols = attributes.getInt(R.styleable.block_view_cols, 5);
            Log.i(TAG, "init: read config params mRows = " + mRows + ", mCols = " + mCols);
            attributes.recycle();
        }

        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(Color.parseColor("#F0F0F0"));

        bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        bluePaint.setColor(Color.parseColor("#4161FF"));

        // The array is built after rows and cols are read, so its shape matches the grid;
        // blockRects is not touched here and gets its size only in onSizeChanged.
        coloredBlocks = new boolean[mRows][mCols];
        coloredCount = 0;
        allColored = false;
    }

    public final void notifyAllColoredAgain() {
        onBlocksColoredListener.onBlocksColored();
    }

    public final void notifyAllBlocksColored() {
        onBlocksColoredListener.onBlocksColored();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mCols; j++) {
                if (coloredBlocks[i][j]) {
                    canvas.drawRoundRect(blockRects[i][j], cornerRadius, cornerRadius, bluePaint);
                    Log.i(TAG, "onDraw: draw blueBlock i = " + i + ", j = " + j);
                } else {
                    canvas.drawRoundRect(blockRects[i][j], cornerRadius, cornerRadius, grayPaint);
                    Log.i(TAG, "onDraw: draw grayBlock i = " + i + ", j = " + j);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged: w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
        // Each block gets an equal share of the width left after both side paddings and the gaps
        // between columns, and integer division drops the remainder; with padding 16, gap 8, 5
        // cols and w 1000 it is (1000 - 64) / 5 = 187, so column j starts at 16 + j * 195.
        blockWidth = (w - (2 * padding + (mCols - 1) * gap)) / mCols;
        blockHeight = (h - (2 * padding + (mRows - 1) * gap)) / mRows;

        blockRects = new RectF[mRows][mCols];
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mCols; j++) {
                float l = padding + j * (blockWidth + gap);
                float t = padding + i * (blockHeight + gap);
                float r = l + blockWidth;
                float b = t + blockHeight;
                blockRects[i][j] = new RectF(l, t, r, b);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the grid is complete, each further touch event changes nothing and posts another
        // notification, so the listener can hear about completion many times.
        if (allColored) {
            Log.i(TAG, "onTouchEvent: all block are colored");
            if (onBlocksColoredListener != null) {
                handler.post(this::notifyAllColoredAgain);
            }
            return true;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The index comes from dividing by the block pitch, so it can point at a block while
            // the touch is really in the gap after it; with the numbers above, x = 400 gives (400
            // - 16) / 195 = 1, but column 1 spans 211 to 398, so the bounds check below sends it
            // to the gap path. Java division truncates toward zero, so an x inside the left
            // padding also yields column 0 and is turned away the same way.
            int colIndex = (x - padding) / (blockWidth + gap);
            int rowIndex = (y - padding) / (blockHeight + gap);

            if (colIndex >= 0 && colIndex < mCols && rowIndex >= 0 && rowIndex < mRows) {
                RectF rect = blockRects[rowIndex][colIndex];
                if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                    // A block that is already blue is skipped, so dragging over it again does not
                    // raise coloredCount, which keeps the count equal to the number of distinct
                    // blue blocks.
                    if (!coloredBlocks[rowIndex][colIndex]) {
                        coloredBlocks[rowIndex][colIndex] = true;
                        coloredCount++;
                        invalidate((int) rect.left, (int) rect.top, (int) rect.right,
                                (int) rect.bottom);

                        // For the default 8 by 5 grid this happens on the fortieth distinct block;
                        // allColored then sends every later event to the branch at the top of this
                        // method.
                        if (coloredCount == mRows * mCols) {
                            Log.i(TAG, "onTouchEvent: all blocks are colored");
                            allColored = true;
                            if (onBlocksColoredListener != null) {
                                handler.post(this::notifyAllBlocksColored);
                            }
                            return true;
                        }
                    }
                    return true;
                }
            } else {
                Log.i(TAG, "onTouchEvent: touch outside block area");
                return true;
            }

            Log.i(TAG, "onTouchEvent: touch in gap area, no block touched");
            return true;
        } else {
            Log.i(TAG, "onTouchEvent: action = " + action);
        }

        return true;
    }

    public void setOnBlocksColoredListener(OnBlocksColoredListener onBlocksColoredListener) {
        this.onBlocksColoredListener = onBlocksColoredListener;
    }
}

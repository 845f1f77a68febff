/*
 * Full-screen display test that shows a timed sequence of patterns (solid colors, a stack of gray
 * bars or drawables) and then tells a listener the run has ended. configure(pattern, listener)
 * fills steps and delayMillis, resets currentIndex to -1 and posts advance message 0 at once.
 * MyHandler handles message 0 by moving to the next step, applying it and re-posting message 0
 * after delayMillis; once the index reaches steps.size() it posts message 1, which calls
 * onCheckFinished. A tap posts message 0 immediately, replacing the pending one. The static
 * accessors give MyHandler its route to the view's state.
 */
package com.oplus.postmanservice.multimedia.display.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.multimedia.R;

import java.util.ArrayList;
import java.util.Iterator;

public class LCDCheckView extends LinearLayout implements View.OnClickListener {
    public static final int chrDiaDrawable = R.drawable.chr_dia;
    public static final int fruitDrawable = R.drawable.fruit;
    public LCDCheckFinishListener listener;
    /**
     * Raw list of pattern codes applied in order; MyHandler casts each element to Integer before
     * passing it to applyPattern.
     */
    public ArrayList steps = new ArrayList();
    /**
     * Index of the step on screen; configure sets it to -1 so that the first advance lands on
     * index 0.
     */
    public int currentIndex = 0;
    /**
     * How long each step stays before the automatic advance; configure overwrites it per pattern.
     */
    public long delayMillis = 2000;
    public Context context;
    public Handler handler;

    public LCDCheckView(final Context newContext, AttributeSet attrs) {
        this(newContext, attrs, 0);
    }

    public LCDCheckView(final Context newContext, AttributeSet attrs, int defStyle) {
        this(newContext, attrs, defStyle, 0);
    }

    public LCDCheckView(final Context newContext, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(newContext, attrs, defStyle, defStyleRes);
        this.handler = new MyHandler(this);
        this.context = newContext;
        // Clicking anywhere on the view calls onClick, which skips ahead to the next step.
        setOnClickListener(this);
        // The bars from addGradientBars stack from top to bottom.
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Removes only a pending advance (what 0); a queued finish message (what 1) still fires.
     */
    public void cancelPendingStep() {
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }
    }

    /**
     * Schedules an advance after delayMillis without resetting steps or currentIndex, so it
     * continues from the current state.
     */
    public void start() {
        sendMessageDelayed(0, this.delayMillis);
    }

    public final void sendMessage(int what) {
        sendMessageDelayed(what, 0);
    }

    /**
     * Keeps at most one pending message per what. For example, a tap 500 ms into a 2000 ms step
     * shows the next step now, and the following step comes 2000 ms after the tap.
     */
    public final void sendMessageDelayed(int what, long delayMillis) {
        if (this.handler.hasMessages(what)) {
            this.handler.removeMessages(what);
        }
        this.handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Pattern 0 runs red, green and blue at 2000 ms each, 1 runs only the gray bars at 3000 ms,
     * and 2 runs nine steps at 2000 ms. Any other value leaves steps empty and delayMillis
     * unchanged, so the first advance moves the index to 0, which equals size 0, and finish is
     * posted at once.
     */
    public void configure(int pattern, LCDCheckFinishListener listener) {
        this.steps.clear();
        this.currentIndex = -1;
        if (pattern == 0) {
            this.steps.add(0);
            this.steps.add(1);
            this.steps.add(2);
            this.delayMillis = 2000;
        } else if (pattern == 1) {
            this.steps.add(3);
            this.delayMillis = 3000;
        } else if (pattern == 2) {
            this.steps.add(0);
            this.steps.add(1);
            this.steps.add(2);
            this.steps.add(4);
            this.steps.add(5);
            this.steps.add(6);
            this.steps.add(3);
            this.steps.add(7);
            this.steps.add(8);
            this.delayMillis = 2000;
        }
        this.listener = listener;
        // Zero delay, so the first step appears right away rather than after delayMillis.
        sendMessage(0);
    }

    /**
     * Eight ImageView bars stacked vertically in list order; every bar uses the same weighted
     * LayoutParams, so each takes one eighth of the height.
     */
    public final void addGradientBars() {
        ArrayList<Integer> gradientColorList = new ArrayList<>();
        gradientColorList.add(-12829636);
        gradientColorList.add(-11119018);
        gradientColorList.add(-9474193);
        gradientColorList.add(-7829368);
        gradientColorList.add(-5526613);
        gradientColorList.add(-4934476);
        gradientColorList.add(-2236963);
        gradientColorList.add(-1);
        // A height of 0 with weight 1.0 makes the layout split the vertical space equally among
        // the bars.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        Iterator<Integer> it = gradientColorList.iterator();
        while (it.hasNext()) {
            ImageView imageView = new ImageView(this.context);
            imageView.setBackgroundColor(it.next());
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }
    }

    public final void applyPattern(int pattern) {
        // Clears bars left from a gray-bar step so they don't cover the next background.
        removeAllViews();
        switch (pattern) {
            case 0:
                setBackgroundColor(Color.RED);
                return;
            case 1:
                setBackgroundColor(Color.GREEN);
                return;
            case 2:
                setBackgroundColor(Color.BLUE);
                return;
            case 3:
                addGradientBars();
                return;
            case 4:
                setBackgroundColor(Color.WHITE);
                return;
            case 5:
                setBackgroundColor(Color.BLACK);
                return;
            case 6:
                setBackgroundColor(-8355712);
                return;
            case 7:
                setBackgroundResource(chrDiaDrawable);
                return;
            case 8:
                setBackgroundResource(fruitDrawable);
                return;
            // Unknown codes leave the view empty, with whatever background it had before.
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored once the index has reached steps.size(), because the finish message has
        // already been posted.
        if (this.currentIndex < this.steps.size()) {
            sendMessage(0);
        }
    }

    /**
     * Message 0 advances, message 1 reports completion, and other values are ignored.
     */
    public static class MyHandler extends StaticHandler<LCDCheckView> {
        public MyHandler(LCDCheckView lcdView) {
            super(lcdView);
        }

        @Override
        public void handleMessage(Message msg, LCDCheckView lcdView) {
            int i = msg.what;
            if (i != 0) {
                if (i == 1 && LCDCheckView.getListener(lcdView) != null) {
                    LCDCheckView.getListener(lcdView).onCheckFinished();
                }
            } else {
                LCDCheckView.setCurrentIndex(lcdView, LCDCheckView.getCurrentIndex(lcdView) + 1);
                // Trace for pattern 1 with steps [3]: the first advance sets the index to 0, shows
                // the bars and re-posts after 3000 ms. The next advance sets the index to 1, which
                // equals the size, so message 1 is posted.
                if (LCDCheckView.getSteps(lcdView).size() != 0 && LCDCheckView.getCurrentIndex(lcdView) < LCDCheckView.getSteps(lcdView).size()) {
                    LCDCheckView.applyPatternFor(lcdView, ((Integer) LCDCheckView.getSteps(lcdView).get(LCDCheckView.getCurrentIndex(lcdView))).intValue());
                    LCDCheckView.postMessageDelayed(lcdView, 0, LCDCheckView.getDelayMillis(lcdView));
                } else if (LCDCheckView.getCurrentIndex(lcdView) == LCDCheckView.getSteps(lcdView).size()) {
                    LCDCheckView.postMessage(lcdView, 1);
                } else {
                    // Reached when the index has gone past the size, for example when an advance
                    // arrives after finish was already posted.
                    Log.e("LCDCheckView", "mCurrentIndex:" + LCDCheckView.getCurrentIndex(lcdView) + " is invalid!");
                }
            }
        }
    }

    public static void setCurrentIndex(LCDCheckView lcdView, int value) {
        lcdView.currentIndex = value;
    }

    public static int getCurrentIndex(LCDCheckView lcdView) {
        return lcdView.currentIndex;
    }

    public static ArrayList getSteps(LCDCheckView lcdView) {
        return lcdView.steps;
    }

    public static LCDCheckFinishListener getListener(LCDCheckView lcdView) {
        return lcdView.listener;
    }

    public static long getDelayMillis(LCDCheckView lcdView) {
        return lcdView.delayMillis;
    }

    public static void postMessageDelayed(LCDCheckView lcdView, int what, long delayMillis) {
        lcdView.sendMessageDelayed(what, delayMillis);
    }

    public static void postMessage(LCDCheckView lcdView, int what) {
        lcdView.sendMessage(what);
    }

    public static void applyPatternFor(LCDCheckView lcdView, int pattern) {
        lcdView.applyPattern(pattern);
    }

    /**
     * Implemented by the host to learn that the last step has been shown and the run is over.
     */
    public interface LCDCheckFinishListener {
        void onCheckFinished();
    }
}

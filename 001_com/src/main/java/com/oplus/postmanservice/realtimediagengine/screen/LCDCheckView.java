/*
 * Shows a timed sequence of full-screen test patterns and tells a listener when it ends.
 * startCheck fills patternSequence and the interval for the check type and posts the first step.
 * On each MSG_SHOW_NEXT_VIEW, CheckHandler advances currentIndex, draws that pattern and schedules
 * the next step. Once the index reaches the end, it posts MSG_FINISH_CHECK to the listener. Taps,
 * stopCycle and startCycle act only on the pending show-next message, so the index and the visible
 * pattern survive a pause.
 */
package com.oplus.postmanservice.realtimediagengine.screen;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oplus.postmanservice.utils.StaticHandler;

import java.util.ArrayList;

public class LCDCheckView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "LCDCheckView";

    private static final int MSG_SHOW_NEXT_VIEW = 0;  //显示下一个颜色
    private static final int MSG_FINISH_CHECK = 1;    //结束显示

    //一组显示的colors序列
    private ArrayList<Integer> patternSequence = new ArrayList<>();

    //当前颜色的索引
    private int currentIndex = 0;

    //颜色显示间隔
    private long intervalMs = 2000;

    /**
     * Kept for creating the gray-scale ImageViews.
     */
    private Context context;

    private Handler handler = new CheckHandler(this);

    private OnFinishListener listener;

    /**
     * @Description 显示颜色检测结束的回调接口
     */
    interface OnFinishListener {

        void onLCDCheckFinish();
    }

    public LCDCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LCDCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LCDCheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        setOnClickListener(this);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * @Description 开始颜色显示
     */
    public void startCheck(int checkType, OnFinishListener listener) {
        patternSequence.clear();
        // Starts at -1 because each show-next step increments before drawing, so the first step
        // shows index 0.
        currentIndex = -1;
        // Example: type 0 shows red, green and blue at 2 s each and finishes about 6 s after the
        // start; type 1 shows the gray bands once for 3 s. Any other type leaves the list empty,
        // so the first step finds index 0 equal to size 0 and finishes at once.
        if (checkType == 0) {
            //添加彩屏颜色序列
            patternSequence.add(0);
            patternSequence.add(1);
            patternSequence.add(2);
            intervalMs = 2 * 1000;

        } else if (checkType == 1) {
            //添加灰阶颜色序列
            patternSequence.add(3);
            intervalMs = 3 * 1000;
        }

        this.listener = listener;

        postMessage(MSG_SHOW_NEXT_VIEW);
    }

    @Override
    public void onClick(View v) {
        //点击后立即显示下一个颜色
        if (currentIndex < patternSequence.size()) {
            // Posting replaces the pending delayed step instead of adding a second one. Once
            // currentIndex reaches the list size, taps are ignored.
            postMessage(MSG_SHOW_NEXT_VIEW);
        }
    }

    /**
     * @Description 暂停颜色显示
     */
    public void stopCycle() {
        if (handler.hasMessages(MSG_SHOW_NEXT_VIEW)) {
            handler.removeMessages(MSG_SHOW_NEXT_VIEW);
        }
    }

    /**
     * @Description 继续颜色显示
     */
    public void startCycle() {
        // Waits a full interval before advancing and keeps currentIndex, so a resumed check
        // continues from the pattern that was on screen.
        scheduleMessage(MSG_SHOW_NEXT_VIEW, intervalMs);
    }

    private static class CheckHandler extends StaticHandler<LCDCheckView> {

        public CheckHandler(LCDCheckView activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, LCDCheckView presenter) {
            switch (msg.what) {
                case MSG_SHOW_NEXT_VIEW:
                    // Trace for three patterns: index -1 becomes 0, 1 and 2, and each is drawn and
                    // followed by another delayed step. The fourth step makes it 3, equal to the
                    // size, which posts the finish; any larger index is only logged.
                    presenter.currentIndex++;
                    if (presenter.patternSequence.size() != 0 &&
                            presenter.currentIndex < presenter.patternSequence.size()) {
                        presenter.showPattern(
                                presenter.patternSequence.get(presenter.currentIndex));
                        presenter.scheduleMessage(MSG_SHOW_NEXT_VIEW, presenter.intervalMs);
                    } else {
                        if (presenter.currentIndex
                                == presenter.patternSequence.size()) {
                            presenter.postMessage(MSG_FINISH_CHECK);
                        } else {
                            Log.e(TAG, "mCurrentIndex:" + presenter.currentIndex + " is invalid!");
                        }
                    }
                    break;
                case MSG_FINISH_CHECK:
                    if (presenter.listener != null) {
                        presenter.listener.onLCDCheckFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showPattern(int patternType) {
        // Clears the gray-band children first, otherwise they would cover the solid background
        // color set below.
        removeAllViews();

        switch (patternType) {
            case 0:
                setBackgroundColor(Color.RED);
                break;
            case 1:
                setBackgroundColor(Color.GREEN);
                break;
            case 2:
                setBackgroundColor(Color.BLUE);
                break;
            case 3:
                //灰阶检测图像整体分为8份，分别填充颜色
                showGradient();
                break;
            default:
                break;
        }
    }

    //把背景分成对应数量的Imageview，填充颜色
    private void showGradient() {
        final ArrayList<Integer> graysList = new ArrayList<>();
        graysList.add(0xff3c3c3c);
        graysList.add(0xff565656);
        graysList.add(0xff6f6f6f);
        graysList.add(0xff888888);
        graysList.add(0xffababab);
        graysList.add(0xffb4b4b4);
        graysList.add(0xffdddddd);
        graysList.add(0xffffffff);

        // Height 0 with weight 1, inside the vertical layout set by the constructor, gives each of
        // the eight views an equal horizontal band.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1f);
        for (Integer gray : graysList) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(gray);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }
    }

    private void scheduleMessage(int what, long delayMs) {
        // Removing any pending message with the same what first keeps at most one of each kind
        // queued, so taps and resumes never stack extra advances.
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    private void postMessage(int what) {
        scheduleMessage(what, 0);
    }

}

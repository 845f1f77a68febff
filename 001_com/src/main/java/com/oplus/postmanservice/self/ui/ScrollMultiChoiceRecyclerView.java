/*
 * Adds swipe-to-select over row checkboxes to a RecyclerView. A down press whose screen X falls in
 * a checkbox column is intercepted, and each later down or move event is mapped to the row whose
 * checkbox area holds the finger. That row's position is reported to a listener together with the
 * state the first touched checkbox had. onInterceptTouchEvent sets scrolling, onTouchEvent sends
 * events to handleItemTouch while it is set, and handleItemTouch resets scrolling and firstTouch
 * on up or cancel. setCheckBoxId must receive a positive id before any event is handled.
 */
package com.oplus.postmanservice.self.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.COUIRecyclerView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.support.listview.R;

/**
 * RecyclerView支持滑动选择
 */
public class ScrollMultiChoiceRecyclerView extends COUIRecyclerView {
    /**
     * View id looked up inside each child row to find its checkbox; while it is zero or negative,
     * handleItemTouch does nothing.
     */
    public int checkBoxId;
    // 滚动标志位，起始为false，不在划过的区域
    public boolean scrolling;
    // 是否为第一个点击
    public boolean firstTouch = true;
    // checkBox滑动区域
    public int rangeStart = -1;
    /**
     * When rangeStart and rangeEnd are both not -1, isInCheckBoxRange tests this fixed screen X
     * band instead of measuring checkboxes; nothing in this class assigns them.
     */
    public int rangeEnd = -1;
    // 屏幕上checkBox的位置偏移左边偏移量
    public int leftOffset = getResources().getDimensionPixelOffset(R.dimen.coui_listview_scrollchoice_left_offset);
    // 屏幕上checkBox的位置偏移右边偏移量
    public int rightOffset = getResources().getDimensionPixelOffset(R.dimen.coui_listview_scrollchoice_right_offset);
    // 第一个checkBox的状态
    public boolean checked;
    /**
     * Receives the position of each row that is hit; when it is null, touches in the checkbox
     * column are still consumed but nothing is reported.
     */
    public ScrollTouchListener itemTouchListener;

    public ScrollMultiChoiceRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollMultiChoiceRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollMultiChoiceRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the first attached child whose checkbox hit box holds the raw screen point. The box
     * runs from leftOffset left of the checkbox's left edge to rightOffset right of that edge, and
     * spans the checkbox's height. For example, a checkbox at screen x 900 with offsets 40 and 60
     * accepts x from 860 to 960. The first hit of a gesture stores the checkbox state in checked,
     * so one state is applied to every row dragged over. Returns null when no checkbox matches.
     */
    public final View findTouchedItem(final MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int itemCount = getChildCount();
        int[] location = new int[2];
        for (int i = 0; i < itemCount; i++) {
            if (null != getChildAt(i)) {
                View item = getChildAt(i);
                COUICheckBox checkBox = null;
                if (null != item) {
                    checkBox = item.findViewById(checkBoxId);
                }
                if (null == checkBox) {
                    continue;
                }
                // Screen coordinates are compared because getRawX and getRawY are also screen
                // based, whatever the row's scroll offset.
                checkBox.getLocationOnScreen(location);
                int left = location[0] - leftOffset;
                int right = location[0] + rightOffset;
                int top = location[1];
                int bottom = top + checkBox.getHeight();
                if (rawX >= left && rawX <= right && rawY >= top && rawY <= bottom) {
                    if (firstTouch) {
                        firstTouch = false;
                        checked = checkBox.isChecked();
                    }
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * On down and move, reports the adapter position of the row under the finger. Positions
     * outside 0 to itemCount - 1 are skipped. It returns false on every path, and onTouchEvent
     * ignores the result.
     */
    public final boolean handleItemTouch(final MotionEvent event) {
        if (checkBoxId <= 0) {
            return false;
        }
        // Looked up before the switch so that the down event itself can capture the first
        // checkbox's state.
        View v = findTouchedItem(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (v != null && itemTouchListener != null) {
                    int itemPosition = getLayoutManager().getPosition(v);
                    if (itemPosition >= 0 && itemPosition < getAdapter().getItemCount()) {
                        itemTouchListener.onItemTouch(itemPosition, checked);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing scrolling hands later events back to normal list scrolling, and
                // resetting firstTouch makes the next gesture capture a fresh checked state.
                scrolling = false;
                firstTouch = true;
                return false;
            // Actions not listed above, such as a second finger's pointer events, end up here and
            // are only logged.
            default:
                Log.e("ScrollMultiChoiceRecyclerView", "Unexpected value: " + event.getAction());
        }
        return false;
    }

    /**
     * Only X is tested, so a press anywhere in a checkbox column counts, even between rows. It
     * returns true for the first attached checkbox whose widened horizontal band holds x.
     */
    public final boolean isInCheckBoxRange(final MotionEvent event) {
        int rawX = (int) event.getRawX();
        if (rangeStart != -1 && rangeEnd != -1) {
            return rawX >= rangeStart && rawX <= rangeEnd;
        }
        int itemCount = getChildCount();
        int[] location = new int[2];
        for (int i = 0; i < itemCount; i++) {
            if (null == getChildAt(i)) {
                continue;
            }
            COUICheckBox checkBox = getChildAt(i).findViewById(checkBoxId);
            if (null == checkBox) {
                continue;
            }
            checkBox.getLocationOnScreen(location);
            int left = location[0] - leftOffset;
            int right = location[0] + rightOffset;
            if (rawX >= left && rawX <= right) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the down event decides. If it lands in a checkbox column, this view takes the gesture
     * from its children and sets scrolling. Every other event follows normal RecyclerView
     * interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            return super.onInterceptTouchEvent(e);
        }
        if (isInCheckBoxRange(e)) {
            scrolling = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * While scrolling, every event is consumed, so the list does not scroll and the scroll bar is
     * hidden; both come back once scrolling is cleared.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrolling) {
            handleItemTouch(e);
            setVerticalScrollBarEnabled(false);
            return true;
        }
        setVerticalScrollBarEnabled(true);
        return super.onTouchEvent(e);
    }

    public void setCheckBoxId(int checkBoxId) {
        this.checkBoxId = checkBoxId;
    }

    public void setOnItemTouchListener(ScrollTouchListener touchListener) {
        this.itemTouchListener = touchListener;
    }

    /**
     * position is the adapter position of the touched row, and isCheck is the state captured at
     * the first touch of the gesture; the implementer decides how to apply it.
     */
    public interface ScrollTouchListener {
        void onItemTouch(int position, boolean isCheck);
    }
}

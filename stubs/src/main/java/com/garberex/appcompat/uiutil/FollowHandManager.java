/*
 * Stand-in for the vendor UI library's FollowHandManager: places a popup panel next to the view (or
 * the point in it) that the user touched, inside the visible part of the window.
 */
package com.garberex.appcompat.uiutil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class FollowHandManager {
    private static final Rect displayFrame = new Rect();
    private static final Rect anchorRect = new Rect();
    private static final int[] windowOffset = new int[2];

    /** Anchors at the whole view. */
    public static void l(View view) {
        record(view);
        view.getGlobalVisibleRect(anchorRect);
    }

    /** Anchors at the point (x, y) inside the view. */
    public static void m(View view, int x, int y) {
        record(view);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        anchorRect.set(location[0] + x, location[1] + y, location[0] + x, location[1] + y);
    }

    private static void record(View view) {
        view.getWindowVisibleDisplayFrame(displayFrame);
        view.getRootView().getLocationOnScreen(windowOffset);
    }

    /** The visible part of the window. */
    public static Rect h() {
        return displayFrame;
    }

    /** The window's position on the screen. */
    public static int[] i() {
        return windowOffset;
    }

    /** The top of the visible part. */
    public static int g() {
        return displayFrame.top;
    }

    /** Whether the context's window may sit away from the screen's corner (multi-window). */
    public static boolean k(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    /**
     * Where a panel of the size goes: below the anchor when it fits, else above it, moved
     * sideways to stay in the visible part.
     */
    public static Point a(Context context, int width, int height, boolean center) {
        int x = center ? anchorRect.centerX() - width / 2 : anchorRect.left;
        x = Math.max(displayFrame.left, Math.min(x, displayFrame.right - width));
        int y = anchorRect.bottom;
        if (y + height > displayFrame.bottom && anchorRect.top - height >= displayFrame.top) {
            y = anchorRect.top - height;
        }
        return new Point(x, Math.max(displayFrame.top, y));
    }
}

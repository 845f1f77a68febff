package com.garberex.appcompat.dialog;

import android.graphics.Point;
import android.view.View;
import android.view.Window;

import com.garberex.appcompat.uiutil.FollowHandManager;
import com.support.dialog.R;

/**
 * First-layout step of initBottomDialogWindow: point is the origin point and offset is the anchor
 * point.
 */
class COUIBottomAlertDialogAdjustUtil$1 implements COUIBottomAlertDialogAdjustUtil.OnFirstLayoutListener {
    public final Window window;
    public final Point point;
    public final View view;
    public final Point offset;

    public COUIBottomAlertDialogAdjustUtil$1(Window window, Point point, View view, Point offset) {
        this.window = window;
        this.point = point;
        this.view = view;
        this.offset = offset;
    }

    @Override
    public void onFirstLayout() {
        View panel = this.window.findViewById(R.id.parentPanel);
        // With no parentPanel, no layout listener is added, so the decor view's visibility is
        // never changed here.
        if (panel == null) {
            return;
        }
        Point point = this.point;
        if (point == null) {
            // Without an origin point, l receives only the anchor view; otherwise m also receives
            // its coordinates.
            FollowHandManager.l(this.view);
        } else {
            FollowHandManager.m(this.view, point.x, point.y);
        }
        COUIBottomAlertDialogAdjustUtil.adjustForFollowHand(this.window, true);
        // Wrapping changes the layout, so the final position is computed in the next layout pass.
        panel.addOnLayoutChangeListener(new COUIBottomAlertDialogAdjustUtil$1$1(this, panel));
    }
}

package com.garberex.appcompat.dialog;

import android.view.View;

/**
 * Repositions the window after the panel's next layout, when its new size is known, then
 * unregisters itself so it runs once.
 */
class COUIBottomAlertDialogAdjustUtil$1$1 implements View.OnLayoutChangeListener {
    public final COUIBottomAlertDialogAdjustUtil$1 outer;
    public final View panel;

    public COUIBottomAlertDialogAdjustUtil$1$1(COUIBottomAlertDialogAdjustUtil$1 outer, View panel) {
        this.outer = outer;
        this.panel = panel;
    }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            COUIBottomAlertDialogAdjustUtil.adjustDialogPosition(outer.window, outer.view, outer.point, outer.offset);
            panel.removeOnLayoutChangeListener(this);
            // The decor view is made visible only after the position has been applied.
            outer.window.getDecorView().setVisibility(View.VISIBLE);
        }
}

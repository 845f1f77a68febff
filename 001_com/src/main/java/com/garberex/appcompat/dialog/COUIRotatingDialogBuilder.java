package com.garberex.appcompat.dialog;

import android.content.DialogInterface;

import com.oplus.anim.EffectiveAnimationView;

/**
 * Holds the animation view, repeat count and caller listeners that the show and dismiss listener
 * classes read.
 */
public class COUIRotatingDialogBuilder {

    public EffectiveAnimationView animationView;
    public DialogInterface.OnShowListener showListener;
    public DialogInterface.OnDismissListener dismissListener;
    public int repeatCount;

    /**
     * These accessors do no null checks, so animationView must be set before a show or dismiss
     * callback runs.
     */
    public static int getRepeatCount(COUIRotatingDialogBuilder builder) {
        return builder.repeatCount;
    }

    public static EffectiveAnimationView getAnimationView(COUIRotatingDialogBuilder builder) {
        return builder.animationView;
    }

    public static DialogInterface.OnShowListener getShowListener(COUIRotatingDialogBuilder builder) {
        return builder.showListener;
    }

    public static DialogInterface.OnDismissListener getDismissListener(COUIRotatingDialogBuilder builder) {
        return builder.dismissListener;
    }
}

/*
 * Ties an EffectiveAnimationView to a dialog's lifecycle. On show it sets the builder's repeat
 * count and calls v() before forwarding to the caller's show listener. On dismiss it calls u()
 * before forwarding to the caller's dismiss listener. Both listeners read builder state through
 * the static accessors, so builder must be set and animationView must not be null before the
 * dialog is shown.
 */
package com.garberex.appcompat.dialog;

import android.content.DialogInterface;

import com.oplus.anim.EffectiveAnimationView;

public class COUIRotatingDialogBuilder {

    public EffectiveAnimationView animationView;
    public DialogInterface.OnShowListener showListener;
    public DialogInterface.OnDismissListener dismissListener;
    public int repeatCount;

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

    static class PlayOnShowListener implements DialogInterface.OnShowListener {
        public COUIRotatingDialogBuilder builder;

        @Override
        public void onShow(DialogInterface dialog) {
            // The repeat count is applied again on each show, so a change to repeatCount between
            // shows takes effect.
            COUIRotatingDialogBuilder.getAnimationView(builder).setRepeatCount(COUIRotatingDialogBuilder.getRepeatCount(builder));
            COUIRotatingDialogBuilder.getAnimationView(builder).v();
            if (COUIRotatingDialogBuilder.getShowListener(builder) != null) {
                COUIRotatingDialogBuilder.getShowListener(builder).onShow(dialog);
            }
        }
    }

    static class CancelOnDismissListener implements DialogInterface.OnDismissListener {
        public COUIRotatingDialogBuilder builder;

        @Override
        public void onDismiss(DialogInterface dialog) {
            COUIRotatingDialogBuilder.getAnimationView(builder).u();
            // The caller's listener is optional; a null one is skipped after the animation call.
            if (COUIRotatingDialogBuilder.getDismissListener(builder) != null) {
                COUIRotatingDialogBuilder.getDismissListener(builder).onDismiss(dialog);
            }
        }
    }
}

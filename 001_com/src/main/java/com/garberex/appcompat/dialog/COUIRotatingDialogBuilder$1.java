package com.garberex.appcompat.dialog;

import android.content.DialogInterface;

    class COUIRotatingDialogBuilder$1 implements DialogInterface.OnShowListener {
        public COUIRotatingDialogBuilder builder;

        @Override
        public void onShow(DialogInterface dialog) {
            // The repeat count is reapplied on every show, so a change between shows takes effect.
            COUIRotatingDialogBuilder.getAnimationView(builder).setRepeatCount(COUIRotatingDialogBuilder.getRepeatCount(builder));
            COUIRotatingDialogBuilder.getAnimationView(builder).v();
            // The caller's listener is optional and runs after the animation is set up.
            if (COUIRotatingDialogBuilder.getShowListener(builder) != null) {
                COUIRotatingDialogBuilder.getShowListener(builder).onShow(dialog);
            }
        }
    }

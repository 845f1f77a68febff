package com.garberex.appcompat.dialog;

import android.content.DialogInterface;

    class COUIRotatingDialogBuilder$2 implements DialogInterface.OnDismissListener {
        public COUIRotatingDialogBuilder builder;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The animation view is handled before the caller's optional dismiss listener runs.
            COUIRotatingDialogBuilder.getAnimationView(builder).u();
            if (COUIRotatingDialogBuilder.getDismissListener(builder) != null) {
                COUIRotatingDialogBuilder.getDismissListener(builder).onDismiss(dialog);
            }
        }
    }

/*
 * Stand-in for the vendor SAU client's self-update agent: the subclass hands it the dialogs to
 * show; the dialogs take the context's own theme.
 */
package com.valberen.sau.common.client;

import android.content.Context;

import com.valberen.sau.common.compatible.InternalSAUAlertDialog;
import com.valberen.sau.common.compatible.InternalSauWaitProgressDialog;

public abstract class InternalSauSelfUpdateAgent {
    public abstract InternalSAUAlertDialog createAlertDialog(Context context, Integer textColor);

    public abstract InternalSauWaitProgressDialog createWaitProgressDialog(Context context);

    /** The dialogs' theme (0: the context's own). */
    public static int getDialogStyle() {
        return 0;
    }

    public static class InternalSauSelfUpdateBuilder {
    }
}

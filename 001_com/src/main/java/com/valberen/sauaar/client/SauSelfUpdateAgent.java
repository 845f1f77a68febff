/*
 * Supplies the concrete dialogs for the self-update flow. Its two factory overrides return
 * SauAlertDialog and SauWaitProgressDialog whenever InternalSauSelfUpdateAgent asks for its alert
 * or wait dialog types. The Integer argument goes to the alert dialog unchanged.
 */
package com.valberen.sauaar.client;

import sau.compat.ui.dialog.SauAlertDialog;
import sau.compat.ui.dialog.SauWaitProgressDialog;

import android.content.Context;

import com.valberen.sau.common.client.InternalSauSelfUpdateAgent;
import com.valberen.sau.common.compatible.InternalSAUAlertDialog;
import com.valberen.sau.common.compatible.InternalSauWaitProgressDialog;

public class SauSelfUpdateAgent extends InternalSauSelfUpdateAgent {

    @Override
    public InternalSAUAlertDialog createAlertDialog(Context context, Integer num) {
        return new SauAlertDialog(context, num);
    }

    @Override
    public InternalSauWaitProgressDialog createWaitProgressDialog(Context context) {
        return new SauWaitProgressDialog(context);
    }


    /**
     * Adds nothing to InternalSauSelfUpdateBuilder; it only exposes the builder under this class.
     */
    public static class SauSelfUpdateBuilder extends InternalSauSelfUpdateBuilder {
    }

}

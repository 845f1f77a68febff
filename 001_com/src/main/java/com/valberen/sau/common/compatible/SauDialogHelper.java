/*
 * Static glue between an InternalSAUAlertDialog and the caller's InternalButtonAction. bindDialog
 * fills in the text, and showUpgradeDialog sets whether the dialog can be cancelled and picks one
 * of four button layouts, each with its own click handler. Each handler first notifies
 * buttonAction when it is non-null, then calls the shared static callback. Cancelling the dialog
 * reports only to buttonAction and never to callback.
 */
package com.valberen.sau.common.compatible;

import android.content.DialogInterface;

import com.valberen.sau.common.client.InternalButtonAction;

public class SauDialogHelper {
    /**
     * Static and shared by all dialogs, so the last setCallback wins. The handlers call it
     * directly, so it has to be set before any button press.
     */
    public static DialogCallback callback;
    
    /**
     * Version and size are appended to the text already in the dialog, while the description
     * replaces it. showNotice takes precedence and gives prompt mode 2. Otherwise hideNotice false
     * gives mode 1 and true gives mode 0; for example, false and true hide the prompt.
     */
    public static void bindDialog(InternalSAUAlertDialog sauAlertDialog, String versionName, String size, String description, boolean showNotice, boolean hideNotice){
        if (sauAlertDialog == null) {
            return;
        }
        sauAlertDialog.appendVersion(versionName);
        sauAlertDialog.appendSize(size);
        sauAlertDialog.setDescription(description);

        if (showNotice) {
            sauAlertDialog.setPromptMode(2);
        } else if (!hideNotice){
            sauAlertDialog.setPromptMode(1);
        } else {
            sauAlertDialog.setPromptMode(0);
        }
    }

    /**
     * which is the platform button id: -1 is DialogInterface.BUTTON_POSITIVE and -2 is
     * BUTTON_NEGATIVE. Any other value, such as the neutral button, does nothing. This handles the
     * forced-upgrade layout (mode 9), where negative means exit.
     */
    public static void handleExitDialogClick(InternalButtonAction buttonAction, int which){
        switch (which) {
        case -1:
            if (buttonAction != null) {
                buttonAction.onUpgradeConfirm();
                
            }
            callback.onUpgradeNowClick();
            break;
        case -2:
            if (buttonAction != null) {
                buttonAction.onUpgradeCancel();
            }
            callback.onExitClick();
            break;
        }
    }

    /**
     * Forced-install layout (mode 7): negative reports an install cancel and then exit, and
     * positive reports an install confirm and then install now.
     */
    public static void handleInstallExitClick(InternalButtonAction buttonAction, int which){
        switch (which) {
            case -2:
                if (buttonAction != null) {
                    buttonAction.onInstallCancel();
                }
                callback.onExitClick();
                break;
            case -1:
                if (buttonAction != null) {
                    buttonAction.onInstallConfirm();
                }
                callback.onInstallNowClick();
                break;
        }
    }

    /**
     * Optional-upgrade layout (mode 8): negative defers through onLaterClick instead of exiting.
     */
    public static void handleUpgradeLaterClick(InternalButtonAction buttonAction, int which){
        switch (which) {
            case -2:
                if (buttonAction != null) {
                    buttonAction.onUpgradeCancel();
                }
                callback.onLaterClick();
                break;
            case -1:
                if (buttonAction != null) {
                    buttonAction.onUpgradeConfirm();
                }
                callback.onUpgradeNowClick();
                break;
        }
    }

    /**
     * Optional-install layout (mode 6), the install counterpart of handleUpgradeLaterClick.
     */
    public static void handleInstallLaterClick(InternalButtonAction buttonAction, int which){
        switch (which) {
            case -2:
                if (buttonAction != null) {
                    buttonAction.onInstallCancel();
                }
                callback.onLaterClick();
                break;
            case -1:
                if (buttonAction != null) {
                    buttonAction.onInstallConfirm();
                }
                callback.onInstallNowClick();
                break;
        }
    }

    /**
     * A cancel counts as an install cancel for buttonAction only. callback is not told, so no exit
     * or later action follows.
     */
    public static void onInstallDismiss(InternalButtonAction buttonAction, DialogInterface dialog){
        if(buttonAction != null) {
        	buttonAction.onInstallCancel();
        }
    }

    public static void onUpgradeDismiss(InternalButtonAction buttonAction, DialogInterface dialog){
        if(buttonAction != null) {
        	buttonAction.onUpgradeCancel();
        }
    }

    public static void setCallback(DialogCallback cb){
        callback = cb;
    }

    /**
     * Forced updates get exit/upgrade now (mode 9) with the exit handler; other updates get
     * later/upgrade now (mode 8). setCancelListener and setButtonMode ignore a null dialog, so
     * this only has effect after the subclass has created it.
     */
    public static void setupUpgradeDialog(InternalSAUAlertDialog alertDialog, boolean isForceUpdate, InternalButtonAction buttonAction){
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SauDialogHelper.onUpgradeDismiss(buttonAction,dialog);
            }
        };
        alertDialog.setCancelListener(cancelListener);
        if (isForceUpdate) {
            alertDialog.setButtonMode(9);
            alertDialog.setButtonClickListener(which -> {
                SauDialogHelper.handleExitDialogClick(buttonAction, which);
            });
        } else {
            alertDialog.setButtonMode(8);
            alertDialog.setButtonClickListener(which -> {
                SauDialogHelper.handleUpgradeLaterClick(buttonAction, which);
            });
        }
    }

    /**
     * Same shape as setupUpgradeDialog but with install labels and install callbacks: mode 7 when
     * forced, 6 otherwise.
     */
    public static void setupInstallDialog(InternalSAUAlertDialog alertDialog, boolean isForceUpdate, InternalButtonAction buttonAction){
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SauDialogHelper.onInstallDismiss(buttonAction,dialog);
            }
        };
        alertDialog.setCancelListener(cancelListener);
        if (isForceUpdate) {
            alertDialog.setButtonMode(7);
            alertDialog.setButtonClickListener(which -> {
                SauDialogHelper.handleInstallExitClick(buttonAction, which);
            });
        } else {
            alertDialog.setButtonMode(6);
            alertDialog.setButtonClickListener(which -> {
                SauDialogHelper.handleInstallLaterClick(buttonAction, which);
            });
        }
    }

    /**
     * Configures the dialog but does not call show. A forced update is made non-cancelable, so the
     * back key cannot cancel it and the user must pick a button. needDownloadOld selects the
     * install variants over the upgrade ones. A null dialog is ignored.
     */
    public static void showUpgradeDialog(InternalSAUAlertDialog alertDialog, boolean isForceUpdate, boolean needDownloadOld, InternalButtonAction buttonAction){
        if (alertDialog != null) {
            if (isForceUpdate) {
                alertDialog.setCancelable(false);
            } else {
                alertDialog.setCancelable(true);
            }
            if (needDownloadOld) {
                setupInstallDialog(alertDialog, isForceUpdate, buttonAction);
            } else {
                setupUpgradeDialog(alertDialog, isForceUpdate, buttonAction);
            }
        }
    }
}

/*
 * Stand-in for the vendor SAU client's InternalButtonAction: what the app is told of the update
 * dialogs' buttons and of the check.
 */
package com.valberen.sau.common.client;

public interface InternalButtonAction {
    void onUpgradeConfirm();

    void onUpgradeCancel();

    void onInstallConfirm();

    void onInstallCancel();

    /** hasUpdate 1: a record exists (its version code, and whether it is offered now); 0: none. */
    void onCheckResult(int hasUpdate, int versionCode, boolean offered);
}

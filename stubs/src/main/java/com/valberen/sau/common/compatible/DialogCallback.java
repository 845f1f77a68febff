/*
 * Stand-in for the vendor SAU client's DialogCallback: the buttons of its update dialogs.
 */
package com.valberen.sau.common.compatible;

public interface DialogCallback {
    void onUpgradeNowClick();

    void onInstallNowClick();

    void onLaterClick();

    void onExitClick();
}

/*
 * Callbacks for agreeing to, declining or stopping a repair.
 */
package com.oplus.postmanservice.remotediagnosis.ui.callback;

public interface IRepairCall {

    void agreeRepair();
    void disagreeRepair();
    void stopRepair();
}

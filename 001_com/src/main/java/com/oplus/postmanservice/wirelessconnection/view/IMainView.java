/*
 * Callbacks through which a view receives connection failure codes, status changes and a
 * broken-connection notice.
 */
package com.oplus.postmanservice.wirelessconnection.view;

import com.oplus.postmanservice.wirelessconnection.base.IContract;

/**
 * view
 */
public interface IMainView extends IContract.IView {
    void onConnectFail(int errorCode);

    void onConnectStatusChanged(int connectStatus);

    void onConnectionBroken();
}

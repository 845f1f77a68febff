/*
 * DetectRepairService forwards task commands, the unbind command and service destruction to an
 * implementation of this contract.
 */
package com.oplus.postmanservice.communication.service;

import android.os.RemoteException;

import com.oplus.postmanservice.IDetectRepairCallback;

public interface IDetectRepairHandler {

    int executeDetectRepairTask(String serializedRequest, String sceneId, IDetectRepairCallback callback)
            throws RemoteException;

    void onUnbind();

    void onDestroy();
}

/*
 * Callback contract that receives a RepairResult through onResult, which may throw
 * RemoteException, with result and error transaction codes and a descriptor.
 */
package com.oplus.postmanservice.detectrepair.api.listener;

import android.os.RemoteException;

import com.oplus.postmanservice.detectrepair.api.result.RepairResult;

public interface RepairListener {
    int TRANSACTION_RESULT = 1;
    int TRANSACTION_ERROR = 2;
    String DESCRIPTOR = "com.oplus.postmanservice.detectrepair.api.listener.RepairListener";

    public void onResult(RepairResult result) throws RemoteException;
}

/*
 * Callback contract that receives a DetectResult through onResult, which may throw
 * RemoteException, with result, error and cancel transaction codes and a descriptor.
 */
package com.oplus.postmanservice.detectrepair.api.listener;

import android.os.RemoteException;

import com.oplus.postmanservice.detectrepair.api.result.DetectResult;

public interface DetectListener {
    int TRANSACTION_RESULT = 1;
    int TRANSACTION_ERROR = 2;
    int TRANSACTION_CANCEL = 3;
    String DESCRIPTOR = "com.oplus.postmanservice.detectrepair.api.listener.DetectListener";
    public void onResult(DetectResult result) throws RemoteException;

}

/*
 * Callback for a phone info query: JSON result, or no network.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.callbacks;

public interface IPhoneInfoCallBack {

    void onSuccess(String jsonStr);

    /**
     * 查询手机信息接口无网络
     */
    void networkError();
}

package com.heytap.usercenter.accountsdk.http;

/** Stand-in (account SDK): the account query's callback. */
public final class AccountNameTask {
    private AccountNameTask() {
    }

    public interface onReqAccountCallback {
        void onReqStart();

        void onReqLoading();

        void onReqFinish(Object result);
    }
}

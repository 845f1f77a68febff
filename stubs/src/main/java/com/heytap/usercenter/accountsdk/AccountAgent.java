package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

/**
 * Stand-in for the account SDK's agent. Sign-in is a service of the vendor's account app, which
 * this build doesn't have: nobody is ever signed in.
 */
public final class AccountAgent {
    private AccountAgent() {
    }

    public static boolean isLogin(Context context, String appCode) {
        return false;
    }

    public static void getSignInAccount(Context context, String appCode,
                                        AccountNameTask.onReqAccountCallback callback) {
        callback.onReqStart();
        callback.onReqFinish(SignInAccount.notSignedIn());
    }
}

package com.calnotec;

import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.platform.usercenter.account.ams.ipc.ResponseEnum;

/** Stand-in (account SDK): turns the old API's result code into the new API's code. */
public final class ResultCodeMapper {
    private ResultCodeMapper() {
    }

    public static int map(String resultCode) {
        if (SignInAccount.CODE_NOT_SIGNED_IN.equals(resultCode)) {
            return ResponseEnum.ERROR_NOT_AUTH.getCode();
        }
        return ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.getCode();
    }
}

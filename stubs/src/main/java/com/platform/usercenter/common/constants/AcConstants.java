package com.platform.usercenter.common.constants;

/** Stand-in (account SDK): the account app's broadcast actions. */
public final class AcConstants {
    public static final String ACTION_USERCENTER_ACCOUNT_LOGOUT =
            "com.usercenter.action.receiver.account_logout";

    private AcConstants() {
    }

    public static String getProviderUsercenterAccountLogoutXor8() {
        return "com.usercenter.provider.action.account_logout";
    }
}

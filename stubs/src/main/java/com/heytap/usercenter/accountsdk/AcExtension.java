package com.heytap.usercenter.accountsdk;

/** Stand-in (account SDK): how the host app lets the SDK show its pages. */
public interface AcExtension {
    boolean isForeground();

    boolean isShowAcPage();
}

/*
 * Supplies the SDK configuration to callers as a single string.
 */
package com.platform.usercenter.account.ams.ipc;

public interface IAcSdkConfigInjector {
    String getSdkConfig();
}

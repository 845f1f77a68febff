package com.platform.usercenter.account.ams.apis;

/** Stand-in (account SDK): receives an account API's answer. */
public interface AcCallback<T> {
    void call(T response);
}

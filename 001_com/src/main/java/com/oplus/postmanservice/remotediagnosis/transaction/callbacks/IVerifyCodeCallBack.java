package com.oplus.postmanservice.remotediagnosis.transaction.callbacks;

/**
 * 验证验证码接口回调
 */
public interface IVerifyCodeCallBack {
    /**
     * 验证码错误码
     */
    void verifyCodeError(int errorCode);

    /**
     * 验证码验证正确
     */
    void verifyCodeCorrect(String token);

    /**
     * 查询验证码接口无网络
     */
    void networkError();
}

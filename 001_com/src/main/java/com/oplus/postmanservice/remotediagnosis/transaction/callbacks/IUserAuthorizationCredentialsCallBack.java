package com.oplus.postmanservice.remotediagnosis.transaction.callbacks;

/**
 * 请求授权接口回调
 */
public interface IUserAuthorizationCredentialsCallBack {

    /**
     * 上传状态回调
     */
    void uploadState(String fileId);

    /**
     * 查询上传接口没有网络
     */
    void networkError();

    /**
     * 查询上传接口上传失败
     */
    void uploadFailure(int dbError);
}

package com.platform.usercenter.account.ams.clients;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.bean.AcLoginParam;
import com.platform.usercenter.common.util.AcLogUtil;

/**
 * Asynchronous operations report through AcCallback, and synchronous ones return AcApiResponse
 * directly.
 */
public interface IAcAccountClient {

    /**
     * 获取用户信息
     *
     * @param callback 结果回调
     */
    void getAccountInfo(final AcCallback callback);

    /**
     * 获取acToken
     *
     * @return 结果响应
     */
    AcApiResponse getAccountToken();

    /**
     * 获取acToken(异步调用)
     *
     * @param callback 结果回调
     */
    void getAccountTokenAsync(final AcCallback callback);

    /**
     * 获取H5 token
     *
     * @param callback 结果回调
     */
    void getH5Token(final AcCallback callback);

    /**
     * 获取userId
     *
     * @return 结果响应
     */
    AcApiResponse getId();

    /**
     * 获取sdk端本地的token
     *
     * @param callback 结果回调
     */
    void getSdkToken(final AcCallback callback);


    /**
     * sdk是否存在token
     *
     * @return true=存在, false=不存在
     */
    boolean isTokenExist();

    /**
     * login登录
     *
     * @param isOverseaLogin 是否海外登录
     * @param callback       结果回调
     */
    void login(Context context, boolean isOverseaLogin, AcCallback callback);

    /**
     * 带参数登录，默认实现忽略参数并调用login
     *
     * @param isOverseaLogin 是否海外登录
     * @param loginParam     登录参数
     * @param callback       结果回调
     */
    default void loginWithParam(Context context, boolean isOverseaLogin, AcLoginParam loginParam, AcCallback callback) {
        // The default ignores loginParam entirely, so any ticket passed in is lost unless an
        // implementation overrides this method.
        AcLogUtil.i("IAcAccountClient", "loginWithParam default method invoked");
        // Passes context, the oversea flag and the callback unchanged to login.
        login(context, isOverseaLogin, callback);
    }

    /**
     * 刷新token
     *
     * @param callback 结果回调
     */
    void refreshToken(final AcCallback callback);

    /**
     * 切换环境
     *
     * @param envType        环境类型
     * @param isOverseaLogin 是否是海外登录
     * @return true=切换成功，false=失败
     */
    boolean switchEnv(int envType, Boolean isOverseaLogin);
}

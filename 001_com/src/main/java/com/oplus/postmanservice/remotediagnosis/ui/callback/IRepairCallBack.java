package com.oplus.postmanservice.remotediagnosis.ui.callback;

/**
 * 当授权成功时,通过此方法回调到远程查看页面
 * 异常结束和诊断结束同样通过此方法回调
 */
public interface IRepairCallBack {
    /**
     * 当诊断流程提前结束或者不合意诊断流程进行返回时
     */
    void onFinish();

    /**
     * 当诊断流程返回时需要再次发起请求验证的回调
     */
    void onRetry();
}

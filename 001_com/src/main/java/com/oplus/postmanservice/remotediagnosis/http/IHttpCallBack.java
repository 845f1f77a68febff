package com.oplus.postmanservice.remotediagnosis.http;

/**
 * 回调接口，用于做向服务器请求的回调显示
 */
public interface IHttpCallBack {
    /**
     * 上传数据成功，返回json格式数据
     *
     * @param json 服务器给客户端的json数据
     */
    void onSuccess(String json);

    /**
     * 上传数据失败
     *
     * @param e 异常对象
     */
    void onException(Exception e);
}

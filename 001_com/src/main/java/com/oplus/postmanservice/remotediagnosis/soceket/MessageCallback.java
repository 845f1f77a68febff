package com.oplus.postmanservice.remotediagnosis.soceket;

import java.io.IOException;

import okio.ByteString;

/**
 * 消息回调
 */
public interface MessageCallback {
    /**
     * websocket返回的json数据
     *
     * @param json json数据
     */
    void onReceive(String json) throws IOException;

    /**
     * websocket返回的byte数据
     *
     * @param byteData byteString
     */
    void onReceive(ByteString byteData);

    /**
     * websocket异常
     *
     * @param exception 异常信息
     */
    void onException(Exception exception);
}

package com.oplus.postmanservice.common.observer;

/**
 * 观察者接口.
 */
public interface Observer {

    /**
     * 观察者收到广播后的回调函数.
     * @param arg 回调的参数
     */
    void update(Object arg);
}

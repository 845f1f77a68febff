package com.oplus.postmanservice.common.observer;

/**
 * 被观察者接口;
 */
public interface Observable {
}

/*
 * Declares the empty presenter interface that MainPresenter implements.
 */
package com.oplus.postmanservice.wirelessconnection.presenter;

/**
 * 契约类，用于管理MainPresenter和View之间的交互
 *
 */
public interface IMainContract {
    interface IMainPresenter {
    }
}

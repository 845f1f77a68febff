package com.oplus.postmanservice.wirelessconnection.base;

/**
 * MVP的契约类，用于管理每个界面上的 View和 Presenter的 方法
 *
 */
public interface IContract {
    /**
     * Empty marker interfaces that only bound the presenter's type parameter.
     */
    interface IView {
    }

    interface IPresenter<T extends IView> {
    }
}

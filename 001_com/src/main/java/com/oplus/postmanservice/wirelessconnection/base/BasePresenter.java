/*
 * Holds the view a presenter reports to; detachView sets it back to null, so isViewAttached must
 * be checked before using view.
 */
package com.oplus.postmanservice.wirelessconnection.base;

/**
 * 基类Presenter
 *
 */
public class BasePresenter<T extends IContract.IView> implements IContract.IPresenter<T> {
    public IContract.IView view;

    public void attachView(IContract.IView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return null != view;
    }
}

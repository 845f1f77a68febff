package com.oplus.postmanservice.logcapture.ui.presenter;

import java.lang.ref.WeakReference;

/**
 * Base Presenter class which contains common properties and methods.
 * @param <V> UI View
 */
public class BasePresenter<V> {

    private WeakReference<V> mWeakRefView;

    /**
     * attach the view
     * @param v ui view
     */
    public void attach(V v) {
        // hold the view weakly so it can still be garbage collected
        mWeakRefView = new WeakReference<>(v);
    }

    /**
     * to recycle the memory
     */
    public void detach() {
        if (isAttach()) {
            mWeakRefView.clear();
            mWeakRefView = null;
        }
    }

    /**
     * whether a view is attached and not yet collected
     * @return is view attached
     */
    public boolean isAttach() {
        // The referent can be collected while the reference is still set, so both checks are
        // needed.
        return mWeakRefView != null && mWeakRefView.get() != null;
    }

    /**
     * obtain the view
     * @return view
     */
    public V obtainView() {
        // Callers must handle null when no view is attached or it was already collected.
        return isAttach() ? mWeakRefView.get() : null;
    }
}

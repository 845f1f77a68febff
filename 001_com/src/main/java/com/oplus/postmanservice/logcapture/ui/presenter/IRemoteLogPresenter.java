package com.oplus.postmanservice.logcapture.ui.presenter;

/**
 * Presenter interface for remote log.
 */
public interface IRemoteLogPresenter {

}

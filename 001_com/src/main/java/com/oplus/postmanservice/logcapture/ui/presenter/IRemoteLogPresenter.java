package com.oplus.postmanservice.logcapture.ui.presenter;

/**
 * Presenter interface for remote log.
 */
public interface IRemoteLogPresenter {

    /**
     * Reads the capture state and shows it on the attached view.
     */
    void updateStatus();

    /**
     * Stops showing the running capture time.
     */
    void stopUpdateStatus();

    /**
     * Ends the capture; the view learns the result through stopLog.
     */
    void stopLog();

    /**
     * Gives up the capture; the view learns the result through cancelLog.
     */
    void cancelLog();

    /**
     * Uploads the captured logs.
     *
     * @param isLogOnce true to stop capturing after this upload
     */
    void uploadLogs(boolean isLogOnce);
}

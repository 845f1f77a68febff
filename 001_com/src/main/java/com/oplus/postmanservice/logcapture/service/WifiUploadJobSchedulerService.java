/*
 * Runs as a scheduled job that ends the wait for Wi-Fi. It clears the waiting flag in
 * LogCaptureHelper, stops WaitWifiService and starts UploadLogService with upload_action set to 1.
 */
package com.oplus.postmanservice.logcapture.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.oplus.postmanservice.logcapture.LogCaptureHelper;

/**
 *
 * job callback that stops waiting for wifi and starts the log upload.
 */
public class WifiUploadJobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        LogCaptureHelper.setWaitingWifi(false);
        stopService(new Intent(this, WaitWifiService.class));
        Intent uploadService = new Intent(this, UploadLogService.class);
        uploadService.putExtra("upload_action", 1);
        startService(uploadService);
        // False means the job's work is finished, because the upload continues in the started
        // service.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}

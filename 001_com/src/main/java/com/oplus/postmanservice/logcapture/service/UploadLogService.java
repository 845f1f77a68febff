/*
 * Captures a finished log pack, zips it into a per-category folder under zipDir and uploads each
 * zip in that folder through the cloud SDK, showing progress and the result in notifications.
 * Every step runs as a message or post on one worker HandlerThread, which alone changes the
 * pending and in-flight path lists. The SDK progress and completion callbacks reach the service
 * through weak references: progress is stored under a lock, and completion is reposted to the
 * worker. A 150 s pack timeout bounds the packing and zipping. stopUploadService ends a run by
 * clearing the queue, quitting the thread and stopping the service, and it posts a reupload
 * notification when an upload had started and not succeeded.
 */
package com.oplus.postmanservice.logcapture.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.cloud.sdk.cloudstorage.common.ICheckUploadStatus;
import com.cloud.sdk.cloudstorage.common.ICompleteCallback;
import com.cloud.sdk.cloudstorage.common.IProgressCallback;
import com.cloud.sdk.cloudstorage.common.OCloudSyncAgent;
import com.cloud.sdk.cloudstorage.common.UploadRequest;
import com.cloud.sdk.cloudstorage.http.ResponseInfo;
import com.oplus.postmanservice.common.cloud.OCloudUtils;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.observer.Observable;
import com.oplus.postmanservice.common.observer.ObserverCenter;
import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.logcapture.LogCaptureHelper;
import com.oplus.postmanservice.logcapture.OlcHelper;
import com.oplus.postmanservice.logcapture.R;
import com.oplus.postmanservice.logcapture.ui.activity.RemoteLogCancelActivity;
import com.oplus.postmanservice.logcapture.ui.activity.RemoteLogReUploadActivity;
import com.oplus.postmanservice.logcapture.util.FileOperations;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UploadLogService extends Service implements Observable {
    private static final String ERROR_SPECIFIC_CODE = "-221";
    private static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 201;
    /**
     * Message codes for workHandler. processMessage handles every code except
     * WHAT_REMOVE_MSG_UPLOAD, which only matters while it sits in the queue.
     */
    private static final int MSG_PACK_LOG_TIMEOUT = 1;
    private static final int MSG_ZIP_OLC_LOG = 5;
    private static final int WHAT_POST_CHECK_UPLOAD = 6;
    private static final int WHAT_REMOVE_MSG_UPLOAD = 7;
    private static final int MSG_CHECK_OLC_LOG = 2;
    private static final int MSG_CHANGE_UPLOAD_PROGRESS = 3;
    private static final int MSG_START_FOREGROUND_NOTIFICATION = 4;
    /**
     * Sub-codes that isNetworkErrorCode looks for alongside "-221" in a failed upload response.
     */
    public static final ArrayList<String> ignoredErrorCodes = new ArrayList<String>(){{
        add("-1001");
        add("-1003");
        add("-1004");
    }};
    private static final int FOREGROUND_SERVICE_FAIL_NOTIFICATION_ID = 202;
    private static final int FOREGROUND_SERVICE_SUCCESS_NOTIFICATION_ID = 203;
    public Context context;
    public HandlerThread workThread;
    public Handler workHandler;
    /**
     * Guards uploadProgress, which the progress callback writes and the worker's progress tick
     * reads; the callback may run off the worker thread.
     */
    public final Object lock = new Object();
    /**
     * Relative zip paths waiting for their batch to start. Only the worker thread changes this
     * list.
     */
    public final List<String> pendingUploads = new ArrayList<>();
    /**
     * Relative paths of the files in the current category folder that are not yet uploaded. It is
     * non-empty while a batch is running and is cleared on failure.
     */
    public final List<String> uploadingFiles = new ArrayList<>();
    /**
     * Percent of the current file, 1 to 100. It is reset to 1 at each new batch and after each
     * finished file.
     */
    public volatile int uploadProgress = 1;
    /**
     * False from the moment an upload starts until it succeeds. While it is false,
     * stopUploadService treats the stop as a failed upload.
     */
    public boolean uploadIdle = true;
    public boolean uploading = false;
    /**
     * Chosen by isNetworkErrorCode from the last failed response; it picks the network or the
     * server text in the failure notification.
     */
    public boolean networkFailure = false;
    /**
     * Set in onCreate and ending in a separator. Queued and current paths are relative to it.
     */
    public String zipDir = "";
    public String currentUploadPath = "";
    /**
     * Non-empty from the time zipRemoteLog names a zip until handleZipResult queues it.
     * prepareZipUpload and checkUploadFile read it as a sign that a capture is still being
     * processed.
     */
    public String zipPath;
    /**
     * Set by a cancel intent. prepareZipUpload, handleZipResult and startUpload check it before
     * doing more work.
     */
    public boolean cancelReceived = false;
    public String logCategory = "";
    /**
     * With fileProgressWeight, maps one file's percent into the whole batch. Each file is worth
     * 100 / fileCount points.
     */
    public int completedFileCount = 0;
    public int fileProgressWeight = 100;
    public String packingLogPath = "";
    public String packingLogName = "";
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * The callbacks hold the service weakly and are nulled in stopUploadService.
     */
    public ICompleteCallback completeCallback = new UploadLogService.CompleteCallback(this);
    /**
     * Passed to the SDK as its status check. isUploadStatusOk returns true unconditionally.
     */
    public ICheckUploadStatus checkStatusCallback = () -> {
        return isUploadStatusOk();
    };
    public IProgressCallback progressCallback = new UploadLogService.ProcessCallback(this);

    // "-103", or "-221" together with one of the listed sub-codes, counts as a network failure.
    public final boolean isNetworkErrorCode(String error) {
        if (TextUtils.isEmpty(error)) {
            return false;
        } else if (error.contains("-103")) {
            return true;
        } else {
            return error.contains(ERROR_SPECIFIC_CODE) && ignoredErrorCodes.stream().anyMatch(error::contains);
        }
    }

    /**
     * Stores the first path segment of the failing file under upload_fail_category.
     * cleanupOldFailFiles and clearFailCategoryIfMatch read it later.
     */
    public final void saveFailCategory() {
        String category = getCategory(this.currentUploadPath);
        SharedPrefsUtils.put(this.context, "log_capture_shared_data", "upload_fail_category", category);
    }

    /**
     * Polls every 3 s while the state is 2. Removing MSG_CHECK_OLC_LOG first keeps at most one
     * poll queued. Polling ends when the 150 s pack timeout stops the service.
     */
    public final void checkLogPackState() {
        this.workHandler.removeMessages(MSG_CHECK_OLC_LOG);
        int logState = LogCaptureHelper.getOlcLogStatus();
        if (logState == 0) {
            Log.d("UploadLogService", "olc log packed, ready to zip");
            prepareZipUpload();
        } else if (logState == 1) {
            Log.e("UploadLogService", "should not run to here");
        } else if (logState == 2) {
            this.workHandler.sendEmptyMessageDelayed(MSG_CHECK_OLC_LOG, 3000L);
        } else {
            stopUploadService("unSupport state :" + logState);
        }
    }

    /**
     * Deletes whatever path LogCaptureHelper.extractPathPrefix derives from the given path.
     */
    public final void deleteLogFiles(String path) {
        String prefix = LogCaptureHelper.extractPathPrefix(path);
        FileUtils.deleteFiles(prefix);
    }

    /**
     * Returns the text before the first separator, for example "wifi/RemoteLog_a.zip" gives
     * "wifi". A path with no separator gives "".
     */
    public final String getCategory(String path) {
        String separator = File.separator;
        if (!path.contains(separator)) {
            return "";
        }
        int idx = path.indexOf(separator);
        return path.substring(0, idx);
    }

    /**
     * Strips everything up to and including zipDir, for example "/x/zip/wifi/a.zip" with zipDir
     * "/x/zip/" gives "wifi/a.zip". It returns "" when either value is empty or zipDir is not in
     * the path.
     */
    public final String getRelativePath(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(zipDir)) {
            return "";
        }
        if (!path.contains(zipDir)) {
            return "";
        }
        int zidx = path.indexOf(zipDir);
        return path.substring(zidx + zipDir.length());
    }

    public final int getUploadProgress() {
        int progress;
        synchronized (this.lock) {
            progress = this.uploadProgress;
        }
        return progress;
    }

    /**
     * Action 1 starts waiting for a new capture, 2 cancels, 3 re-uploads the given relative path,
     * and 5 only logs. Any other value does nothing.
     */
    public final void handleStartIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int serviceAction = intent.getIntExtra("upload_action", 0);
        String uploadPath = intent.getStringExtra("upload_log_path");
        Log.d("UploadLogService", "action:" + serviceAction + ",logPath:" + uploadPath);
        switch (serviceAction) {
            case 1:
                // After stopUploadService the worker is gone and the service is stopping.
                if (this.workHandler == null) {
                    break;
                }
                reportUploadStart();
                scheduleZipCheck();
                break;
            case 2:
                // The flag is set at once on the calling thread, so zip or upload steps already
                // queued on the worker see the cancel even before cancelUserUpload runs. The
                // cancel is reported even if the worker is gone.
                this.cancelReceived = true;
                Handler handler = this.workHandler;
                if (handler != null) {
                    handler.post(() -> cancelUserUpload());
                }
                reportUploadCancel();
                break;
            case 3:
                if (this.workHandler == null) {
                    break;
                }
                reportUploadStart();
                enqueueUpload(uploadPath);
                break;
            case 5:
                Log.d("UploadLogService", "reserved action");
                break;
        }
    }

    /**
     * The work is posted so the lists change only on the worker. A batch starts here only when
     * none is running; otherwise advanceUploadQueue picks the path up after the current batch.
     */
    public final void enqueueUpload(String uploadPath) {
        this.workHandler.post(() -> {
            this.pendingUploads.add(uploadPath);
            if (this.uploadingFiles.isEmpty()) {
                prepareNextTask();
                checkUploadFile();
            }
        });
    }

    public final void checkUploadFile() {
        Log.d("UploadLogService", "mUploadingFilePath:" + this.currentUploadPath);
        if (TextUtils.isEmpty(this.currentUploadPath)) {
            // A queued pack timeout or a set zipPath means a capture is still being packed or
            // zipped. handleZipResult will call this method again, so the service must not stop.
            boolean isHaveTask = this.workHandler.hasMessages(MSG_PACK_LOG_TIMEOUT) || !TextUtils.isEmpty(this.zipPath);
            if (isHaveTask) {
                Log.d("UploadLogService", "the new upload task is exec-ing");
                return;
            } else {
                Log.d("UploadLogService", "mUploadingFilePath is empty");
                stopUploadService("mUploadingFilePath is empty");
                return;
            }
        }
        String zipPathName = this.zipDir + this.currentUploadPath;
        File uploadingFile = new File(zipPathName);
        if (!uploadingFile.exists()) {
            stopUploadService("file is not exists");
            return;
        }
        long fileSize = uploadingFile.length();
        Log.d("UploadLogService", uploadingFile.getName() + " fileSize:" + Formatter.formatFileSize(this, fileSize));
        // A zip under 5120 bytes counts as a failed capture: it is deleted and the run ends.
        if (fileSize < 5120) {
            Log.e("UploadLogService", "log catch by olc abnormal");
            FileUtils.deleteFiles(zipPathName);
            stopUploadService("log catch by olc abnormal");
            return;
        }
        // Progress refreshes are scheduled only when notifications may be posted, because the
        // notification is the only place they show.
        if (hasNotificationPermission()) {
            this.workHandler.sendEmptyMessageDelayed(MSG_CHANGE_UPLOAD_PROGRESS, 3000L);
        }
        // The upload itself begins 2 s later through WHAT_POST_CHECK_UPLOAD, which calls
        // startUpload.
        this.workHandler.sendEmptyMessageDelayed(WHAT_POST_CHECK_UPLOAD, 2000L);
    }

    public static boolean isUploadStatusOk() {
        return true;
    }

    public final boolean zipRemoteLog() {
        FileOperations fileOperations = new FileOperations();
        // For example, category "wifi" and marker "abc" give zipDir + "wifi/RemoteLog_abc.zip".
        this.zipPath = this.zipDir + this.logCategory + File.separator + "RemoteLog_" + this.packingLogName + ".zip";
        return fileOperations.zipLogs(this.packingLogPath, this.zipPath);
    }

    public final void prepareZipUpload() {
        // A queued zip message or a set zipPath means an earlier pack is still being compressed,
        // so this call waits for handleZipResult instead.
        boolean hasZipping = this.workHandler.hasMessages(MSG_ZIP_OLC_LOG) || !TextUtils.isEmpty(this.zipPath);
        if (hasZipping) {
            Log.d("UploadLogService", "wait for last compress complete");
            return;
        }
        this.packingLogName = LogCaptureHelper.getLogStopMarker();
        Log.d("UploadLogService", "mPackingLogName:" + this.packingLogName);
        String logDir = LogCaptureHelper.getOlcLogDir();
        this.packingLogPath = logDir + this.packingLogName;
        if (this.cancelReceived) {
            Log.d("UploadLogService", "user cancel to zip");
            FileUtils.deleteFiles(this.packingLogPath);
            FileUtils.deleteFiles(this.zipDir + this.logCategory + File.separator);
            stopUploadService("user cancel to zip");
            return;
        }
        // Any pending continued capture is restarted before zipping, so capture can resume while
        // the finished pack is processed.
        sendPendingLogCatch();
        if (!isPackedLogReadable()) {
            Log.e("UploadLogService", "can not found packed log");
            stopUploadService("can not found packed log");
            return;
        }
        // Zipping runs 2 s later as MSG_ZIP_OLC_LOG, which calls handleZipResult.
        this.workHandler.sendEmptyMessageDelayed(MSG_ZIP_OLC_LOG, 2000L);
    }

    public final void stopUploadService(String msg) {
        Log.d("UploadLogService", "stopService reason = " + msg);
        // Removes every queued message, including the pack timeout, progress ticks and the
        // WHAT_REMOVE_MSG_UPLOAD marker.
        this.workHandler.removeCallbacksAndMessages(null);
        this.progressCallback = null;
        this.checkStatusCallback = null;
        this.completeCallback = null;
        stopForeground(true);
        // When an upload began and did not succeed, the zip is kept and a reupload notification is
        // shown. Without notification permission no reupload is possible, so the files are deleted
        // instead.
        if (!this.uploadIdle) {
            if (hasNotificationPermission()) {
                showUploadFailNotification(msg);
            } else {
                String fullPath = this.zipDir + this.currentUploadPath;
                deleteLogFiles(fullPath);
            }
        }
        // After this the worker fields are null. handleStartIntent and postUploadResult check for
        // null before posting.
        this.workThread.quit();
        this.workThread = null;
        this.workHandler = null;
        stopSelf();
    }

    public boolean hasNotificationPermission() {
        int result = getPackageManager().checkPermission("android.permission.POST_NOTIFICATIONS", "com.oplus.postmanservice");
        // PackageManager reports a denied permission as -1, so any other result counts as granted.
        return result != -1;
    }

    /**
     * Runs on the worker 1 s after onCreate, and only when notification permission is granted.
     */
    public final void startForegroundNotification() {
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (this.notificationManager.getNotificationChannel("notification_remote_diagnosis") == null) {
            NotificationChannel channel = new NotificationChannel("notification_remote_diagnosis", getString(R.string.remote_log_grab), NotificationManager.IMPORTANCE_HIGH);
            this.notificationManager.createNotificationChannel(channel);
        }
        int smallIconId = com.oplus.postmanservice.common.R.drawable.ic_healthcheck;
        this.notificationBuilder = new Notification.Builder(this, "notification_remote_diagnosis").setSmallIcon(smallIconId).setOnlyAlertOnce(true).setOngoing(true);
        // Sets the "1%" title and bar before the first build.
        updateNotificationProgress(1);
        Intent notificationIntent = new Intent(this, UploadLogService.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification's cancel button starts this service again with upload_action 2, which
        // reaches handleStartIntent's cancel branch.
        notificationIntent.putExtra("upload_action", 2);
        PendingIntent cancelIntent = PendingIntent.getService(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Action cancelAction = new Notification.Action.Builder(null, this.context.getString(R.string.cancel_upload), cancelIntent).build();
        this.notificationBuilder.addAction(cancelAction);
        this.notification = this.notificationBuilder.build();
        startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, this.notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    public final void startUpload() {
        if (TextUtils.isEmpty(this.currentUploadPath)) {
            Log.e("UploadLogService", "uploadLogFile path is empty");
            stopUploadService("uploadLogFile path is empty");
            return;
        }
        if (this.cancelReceived) {
            Log.d("UploadLogService", "user cancel before upload");
            deleteLogFiles(this.zipDir + this.currentUploadPath);
            // Marking the upload idle keeps stopUploadService from treating a user cancel as a
            // failure.
            this.uploadIdle = true;
            stopUploadService("user cancel before upload");
            return;
        }
        this.uploadIdle = false;
        this.uploading = true;
        String uploadPath = this.zipDir + this.currentUploadPath;
        // The upload uses the full path zipDir + currentUploadPath. Results come back through the
        // three callbacks.
        OCloudUtils.getInstance().upload(this, uploadPath, this.progressCallback, this.completeCallback, this.checkStatusCallback);
    }

    public final void cancelCloudUpload() {
        String uploadPath = this.zipDir + this.currentUploadPath;
        OCloudSyncAgent.INSTANCE.cancelUpload(uploadPath);
    }

    public final void cancelUserUpload() {
        // Only an upload already handed to the SDK needs a cloud cancel and file cleanup here.
        if (this.uploading) {
            Log.d("UploadLogService", "user cancel uploading");
            cancelCloudUpload();
            deleteLogFiles(this.zipDir + this.currentUploadPath);
            // Idle so that the stop is not shown as a failure.
            this.uploadIdle = true;
            stopUploadService("user cancel uploading");
            return;
        }
        // Nothing is uploading yet, so only the notification is dropped. cancelReceived makes the
        // pending zip or upload step stop the service.
        stopForeground(true);
    }

    public final void reportUploadStart() {
        new EventReporter.Builder("log_type", "start_upload_log").setContext(this).report();
    }

    public final void reportUploadSuccess() {
        LogCaptureHelper.reportUploadFinished(this, "success", "");
        LogCaptureHelper.reportSyncLog(this, "success");
    }

    public final void reportUploadError(String reason) {
        LogCaptureHelper.reportUploadFinished(this, "error", reason);
        LogCaptureHelper.reportSyncLog(this, "error");
    }

    public final void reportUploadCancel() {
        LogCaptureHelper.reportUploadFinished(this, "cancel", "");
        LogCaptureHelper.reportSyncLog(this, "error");
    }

    public final void showUploadFailNotification(String reason) {
        Log.d("UploadLogService", "upload fail file :" + this.currentUploadPath);
        reportUploadError(reason);
        // This must run before saveFailCategory, because it reads the previously stored category
        // before saveFailCategory overwrites it.
        cleanupOldFailFiles();
        saveFailCategory();
        Intent intent = new Intent(this, RemoteLogReUploadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reupload activity receives action 3 and the relative path, which match what
        // handleStartIntent's case 3 expects.
        intent.putExtra("upload_action", 3);
        intent.putExtra("upload_log_path", this.currentUploadPath);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Action reuploadAction = new Notification.Action.Builder(null, this.context.getString(R.string.reupload), pendingIntent).build();
        Intent cancelIntent = new Intent(this, RemoteLogCancelActivity.class);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cancelIntent.putExtra("upload_action", 4);
        cancelIntent.putExtra("upload_log_path", this.currentUploadPath);
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(this.context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Action cancelAction = new Notification.Action.Builder(null, this.context.getString(R.string.cancel_upload), cancelPendingIntent).build();
        long currentTime = System.currentTimeMillis();
        // networkFailure was set from the failing response in handleUploadResult.
        int failMsgId = this.networkFailure ? R.string.log_grab_upload_fail_network : R.string.log_grab_upload_fail_server;
        Notification failNoti = new Notification.Builder(this, "notification_remote_diagnosis").setSmallIcon(com.oplus.postmanservice.common.R.drawable.ic_healthcheck).setWhen(currentTime).setContentTitle(this.context.getString(R.string.log_grab_upload_fail)).setContentText(this.context.getString(failMsgId)).setOngoing(true).addAction(reuploadAction).addAction(cancelAction).build();
        // The failure notice uses id 202, not the foreground id 201, so stopForeground(true) does
        // not remove it.
        this.notificationManager.notify(FOREGROUND_SERVICE_FAIL_NOTIFICATION_ID, failNoti);
    }

    /**
     * Deletes the folder of the previously failed category when the current failure is in a
     * different category, so leftovers of an older failure are not kept alongside the new one.
     */
    public final void cleanupOldFailFiles() {
        String lastFailCategory = SharedPrefsUtils.getString(this.context, "log_capture_shared_data", "upload_fail_category", null);
        if (TextUtils.isEmpty(lastFailCategory)) {
            return;
        }
        String currentCategory = getCategory(this.currentUploadPath);
        if (lastFailCategory.equals(currentCategory)) {
            return;
        }
        String failDir = this.zipDir + lastFailCategory + File.separator;
        FileUtils.deleteFiles(failDir);
    }

    public final void showUploadSuccessNotification() {
        reportUploadSuccess();
        long currentTime = System.currentTimeMillis();
        String occurTitle = this.context.getString(R.string.log_grab_upload_success);
        Notification successNoti = new Notification.Builder(this, "notification_remote_diagnosis").setSmallIcon(com.oplus.postmanservice.common.R.drawable.ic_healthcheck).setWhen(currentTime).setContentTitle(occurTitle).build();
        // The success notice uses its own id 203, separate from the foreground progress
        // notification.
        this.notificationManager.notify(FOREGROUND_SERVICE_SUCCESS_NOTIFICATION_ID, successNoti);
    }

    /**
     * Runs when a new capture of a category starts. If that category is the stored failed one, it
     * clears the stored value and calls LogCaptureHelper.cancelWifiNotification.
     */
    public final void clearFailCategoryIfMatch() {
        String lastFailCategory = SharedPrefsUtils.getString(this.context, "log_capture_shared_data", "upload_fail_category", null);
        if (TextUtils.isEmpty(lastFailCategory)) {
            return;
        }
        if (lastFailCategory.equals(this.logCategory)) {
            LogCaptureHelper.cancelWifiNotification();
            SharedPrefsUtils.put(this.context, "log_capture_shared_data", "upload_fail_category", "");
        }
    }

    /**
     * Returns false when the packed log is missing or unreadable, logging the permissions of the
     * file or its root folder to help diagnose the failure.
     */
    public final boolean isPackedLogReadable() {
        File packedLog = new File(this.packingLogPath);
        if (!packedLog.exists()) {
            Log.e("UploadLogService", this.packingLogPath + " not exist");
            String logRootDir = LogCaptureHelper.getOlcLogDir();
            File logRoot = new File(logRootDir);
            if (logRoot.exists()) {
                Log.d("UploadLogService", logRoot.getName() + " read:" + logRoot.canRead() + ",write:" + logRoot.canWrite() + ",exec:" + logRoot.canExecute());
            } else {
                Log.e("UploadLogService", logRoot.getName() + " not exist");
            }
            return false;
        } else if (!packedLog.canRead()) {
            Log.e("UploadLogService", packedLog.getName() + " read:" + packedLog.canRead() + ", write:" + packedLog.canWrite() + ", exec:" + packedLog.canExecute());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only changes the builder; updateForegroundNotification posts it. For example, 42 is
     * formatted as 0.42 by the percent formatter, giving "42%" in most locales.
     */
    public final void updateNotificationProgress(int progress) {
        Notification.Builder builder = this.notificationBuilder;
        if (builder != null) {
            Locale lc = Locale.getDefault();
            NumberFormat format = NumberFormat.getPercentInstance();
            String percentText = format.format(progress / 100.0d);
            // Only in the ug_CN locale is the percent text wrapped in the
            // log_grab_upload_progress_lre string before it goes into the title.
            if (lc.toString().equals("ug_CN")) {
                percentText = getString(R.string.log_grab_upload_progress_lre, percentText);
            }
            builder.setContentTitle(this.context.getString(R.string.log_grab_upload_progress, percentText)).setProgress(100, progress, false);
        }
    }

    public final void setUploadProgress(int progress) {
        synchronized (this.lock) {
            this.uploadProgress = progress;
        }
    }

    public final void prepareNextTask() {
        // Progress counters are reset before the early returns, so even an empty queue leaves them
        // at their start values.
        setUploadProgress(1);
        this.completedFileCount = 0;
        this.fileProgressWeight = 100;
        if (this.pendingUploads.isEmpty()) {
            return;
        }
        // Paths are taken in arrival order. The current path becomes the first file of the batch.
        String uploadPath = this.pendingUploads.remove(0);
        if (TextUtils.isEmpty(uploadPath)) {
            return;
        }
        this.currentUploadPath = uploadPath;
        String pathPrefix = LogCaptureHelper.extractPathPrefix(this.currentUploadPath);
        String dirPath = this.zipDir + pathPrefix;
        File uploadDir = new File(dirPath);
        if (!uploadDir.exists()) {
            return;
        }
        File[] files = uploadDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        long sizeSum = 0;
        // Every file in the category folder joins the batch, including the current one, so older
        // zips left in that folder are uploaded too.
        for (File subFile : files) {
            sizeSum += subFile.length();
            String relPath = getRelativePath(subFile.getPath());
            this.uploadingFiles.add(relPath);
        }
        // 838860800 bytes is 800 MiB. Above that, every file except the current one is deleted and
        // the batch shrinks to that single file, keeping the weight at 100.
        if (sizeSum > 838860800) {
            Log.d("UploadLogService", "log is too big");
            this.uploadingFiles.stream().filter(path -> {
                return isNotCurrentFile(path);
            }).forEach(path -> deleteZipFile(path));
            this.uploadingFiles.clear();
            this.uploadingFiles.add(this.currentUploadPath);
            return;
        }
        // Integer division, for example 3 files give a weight of 33, so the bar peaks at 99 rather
        // than 100.
        this.fileProgressWeight = 100 / files.length;
    }

    public final boolean isNotCurrentFile(String path) {
        return !TextUtils.equals(path, this.currentUploadPath);
    }

    public final void deleteZipFile(String path) {
        String fullPath = this.zipDir + path;
        FileUtils.deleteFiles(fullPath);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        this.workThread = new HandlerThread("UploadLogService");
        this.workThread.start();
        Looper looper = this.workThread.getLooper();
        if (looper != null) {
            // WorkHandler holds the service through StaticHandler and sends every message to
            // processMessage.
            this.workHandler = new UploadLogService.WorkHandler(this, looper);
        }
        if (hasNotificationPermission()) {
            this.workHandler.sendEmptyMessageDelayed(MSG_START_FOREGROUND_NOTIFICATION, 1000L);
        }
        // All zips live under the app's external files folder in "zip/".
        this.zipDir = this.context.getExternalFilesDir(null).getPath() + File.separator + "zip" + File.separator;
    }

    @Override // android.app.Service
    public void onDestroy() {
        Log.d("UploadLogService", "onDestroy");
        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reread on every start, since zipRemoteLog and clearFailCategoryIfMatch depend on the
        // category of the latest capture.
        this.logCategory = SharedPrefsUtils.getString(this.context, "log_capture_shared_data", "log_category", null);
        handleStartIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * When a pack timeout is already queued, message 7 is queued instead of a second timeout. It
     * is delayed as long as the timeout, so it stays queued until handleZipResult checks for it;
     * processMessage has no case for it.
     */
    public final void scheduleZipCheck() {
        boolean hasMsg = this.workHandler.hasMessages(MSG_PACK_LOG_TIMEOUT);
        if (hasMsg) {
            Log.d("UploadLogService", "wait to handle new catch");
            this.workHandler.sendEmptyMessageDelayed(WHAT_REMOVE_MSG_UPLOAD, 150000L);
            return;
        }
        // The timeout is removed in handleZipResult. If packing or zipping takes longer than 150
        // s, it stops the service.
        this.workHandler.sendEmptyMessageDelayed(MSG_PACK_LOG_TIMEOUT, 150000L);
        // The first pack-state poll runs 3 s after the start.
        this.workHandler.sendEmptyMessageDelayed(MSG_CHECK_OLC_LOG, 3000L);
        clearFailCategoryIfMatch();
    }

    public final void sendPendingLogCatch() {
        boolean isCuntinue = LogCaptureHelper.isLogCatchContinue();
        if (!isCuntinue) {
            return;
        }
        boolean sendLogOk = OlcHelper.INSTANCE.sendLogCatch();
        // The continue flag is cleared whether or not the send worked, so the restart is attempted
        // only once.
        LogCaptureHelper.setCatchContinue(false);
        if (sendLogOk) {
            LogCaptureHelper.recordCatchStartTime();
            LogCaptureHelper.syncOlcTime();
        } else {
            Log.e("UploadLogService", "continue catch log fail");
        }
        // Observers get the send result as a Boolean.
        ObserverCenter.getInstance().notifyObservers(this, Boolean.valueOf(sendLogOk));
    }

    public final void handleZipResult() {
        boolean zipLogResult = zipRemoteLog();
        // The source pack is deleted whatever the zip result, since zipping is not retried.
        FileUtils.deleteFiles(this.packingLogPath);
        this.packingLogPath = "";
        this.packingLogName = "";
        this.workHandler.removeMessages(MSG_PACK_LOG_TIMEOUT);
        if (zipLogResult && !this.cancelReceived) {
            String relPath = getRelativePath(this.zipPath);
            this.pendingUploads.add(relPath);
            this.zipPath = "";
            // A queued marker means a new capture arrived during this one, so its own timeout and
            // polling start now.
            boolean isHaveNewCache = this.workHandler.hasMessages(WHAT_REMOVE_MSG_UPLOAD);
            if (isHaveNewCache) {
                Log.d("UploadLogService", "handle new catch");
                this.workHandler.removeMessages(WHAT_REMOVE_MSG_UPLOAD);
                scheduleZipCheck();
            }
            // When a batch is already uploading, the new zip stays in pendingUploads until
            // advanceUploadQueue reaches it.
            boolean isBusyUploading = !this.uploadingFiles.isEmpty();
            if (isBusyUploading) {
                Log.d("UploadLogService", "have task exec-ing");
                return;
            }
            prepareNextTask();
            checkUploadFile();
            return;
        }
        Log.d("UploadLogService", "stop upload, zipResult:" + zipLogResult + ",mIsReceivedCancel:" + this.cancelReceived);
        // zipPath is still set on this path, so the prefix derived from the failed zip is deleted.
        deleteLogFiles(this.zipPath);
        stopUploadService("zip error or received cancel");
    }

    /**
     * The weak reference lets the SDK callback outlive the service without keeping it alive. A
     * late call after collection only logs.
     */
    public static class CompleteCallback implements ICompleteCallback {
        public final WeakReference<UploadLogService> serviceRef;

        public CompleteCallback(UploadLogService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override // com.cloud.sdk.cloudstorage.common.ICompleteCallback
        public void onComplete(UploadRequest request, int status, String key, ResponseInfo respInfo) {
            UploadLogService service = this.serviceRef.get();
            if (service == null) {
                Log.w("UploadLogService", "null reference");
            } else {
                UploadLogService.onUploadComplete(service, status, key, respInfo);
            }
        }
    }

    public final void handleUploadResult(int status, ResponseInfo respInfo) {
        this.uploading = false;
        // Stops the progress ticks. checkUploadFile schedules them again for the next file.
        this.workHandler.removeMessages(MSG_CHANGE_UPLOAD_PROGRESS);
        // Status 1 is success: the uploaded zip is deleted, dropped from the batch and counted for
        // the weighted progress.
        if (status == 1) {
            this.uploadIdle = true;
            setUploadProgress(1);
            String fullPath = this.zipDir + this.currentUploadPath;
            FileUtils.deleteFiles(fullPath);
            this.uploadingFiles.remove(this.currentUploadPath);
            this.completedFileCount++;
            advanceUploadQueue();
            checkUploadFile();
            return;
        }
        // A non-idle service makes stopUploadService show the failure notification with reupload.
        this.uploadIdle = false;
        String failMessage = "upload remote log fail :" + respInfo.toString();
        Log.e("UploadLogService", failMessage);
        this.networkFailure = isNetworkErrorCode(respInfo.toString());
        this.uploadingFiles.clear();
        // A queued pack timeout means a newer capture is still being packed. The service keeps
        // running so handleZipResult can start that capture's batch.
        boolean hasMsg = this.workHandler.hasMessages(MSG_PACK_LOG_TIMEOUT);
        if (!hasMsg) {
            stopUploadService(failMessage);
        }
    }

    public final void onUploadResult(int status, ResponseInfo respInfo) {
        handleUploadResult(status, respInfo);
    }

    /**
     * Moves the SDK result onto the worker thread. It is dropped when stopUploadService has
     * already cleared the worker.
     */
    public final void postUploadResult(int status, String key, ResponseInfo respInfo) {
        Log.d("UploadLogService", "onComplete:" + status + "/" + key + "/" + respInfo);
        Handler handler = this.workHandler;
        if (handler == null) {
            return;
        }
        handler.post(() -> onUploadResult(status, respInfo));
    }

    public final void updateForegroundNotification() {
        Notification.Builder builder = this.notificationBuilder;
        if (builder != null) {
            this.notification = builder.build();
            this.notificationManager.notify(FOREGROUND_SERVICE_NOTIFICATION_ID, this.notification);
        }
    }

    public final void updateUploadProgress(double progressRatio) {
        // The value is treated as a fraction, for example 0.425 gives 42. Smaller or equal values
        // are ignored, so the stored percent only rises.
        int percent = (int) (progressRatio * 100.0d);
        int lastPercent = getUploadProgress();
        if (lastPercent >= percent) {
            return;
        }
        setUploadProgress(percent);
    }

    public final void advanceUploadQueue() {
        String category = getCategory(this.currentUploadPath);
        this.currentUploadPath = "";
        boolean isFinished = this.uploadingFiles.isEmpty();
        if (isFinished) {
            // When the batch is finished, the bar is reset to 1% on the ongoing notification, and
            // the category folder is removed if it is now empty.
            updateNotificationProgress(1);
            updateForegroundNotification();
            if (hasNotificationPermission()) {
                showUploadSuccessNotification();
            }
            String parentDir = this.zipDir + category;
            File[] files = new File(parentDir).listFiles();
            if (files == null || files.length == 0) {
                FileUtils.deleteFiles(parentDir);
            }
        } else {
            // Otherwise the next file of the same batch becomes current.
            this.currentUploadPath = this.uploadingFiles.get(0);
        }
        boolean isHaveTask = !TextUtils.isEmpty(this.currentUploadPath);
        if (isHaveTask) {
            Log.d("UploadLogService", "got uploading file path");
        } else if (!this.pendingUploads.isEmpty()) {
            prepareNextTask();
        }
    }

    public static void dispatchMessage(UploadLogService service, Message msg) {
        service.processMessage(msg);
    }

    public final void processMessage(Message msg) {
        switch (msg.what) {
            case MSG_PACK_LOG_TIMEOUT:
                Log.e("UploadLogService", "olc pack log and zip timeout in 150000");
                stopUploadService("olc pack log timeout");
                return;
            case MSG_CHECK_OLC_LOG:
                checkLogPackState();
                return;
            case MSG_CHANGE_UPLOAD_PROGRESS:
                int currentProgress = getUploadProgress();
                int weight = this.fileProgressWeight;
                // For example, weight 33, one finished file and 50% of the current file give 33 +
                // 50 * 33 / 100 = 49.
                if (weight != 100) {
                    int base = this.completedFileCount * weight;
                    currentProgress = base + ((currentProgress * weight) / 100);
                }
                updateNotificationProgress(currentProgress);
                updateForegroundNotification();
                // Reschedules itself every 3 s until handleUploadResult or stopUploadService
                // removes it.
                this.workHandler.sendEmptyMessageDelayed(MSG_CHANGE_UPLOAD_PROGRESS, 3000L);
                return;
            case MSG_START_FOREGROUND_NOTIFICATION:
                startForegroundNotification();
                return;
            case MSG_ZIP_OLC_LOG:
                handleZipResult();
                return;
            case WHAT_POST_CHECK_UPLOAD:
                startUpload();
                return;
            default:
                return;
        }
    }

    public static class WorkHandler extends StaticHandler<UploadLogService> {
        public WorkHandler(UploadLogService service, Looper looper) {
            super(service, looper);
        }

        @Override // com.oplus.postmanservice.common.utils.StaticHandler
        public void handleMessage(Message msg, UploadLogService service) {
            UploadLogService.dispatchMessage(service, msg);
        }
    }

    /**
     * Like CompleteCallback, it holds the service weakly. Progress is stored directly under the
     * lock rather than posted to the worker.
     */
    public static class ProcessCallback implements IProgressCallback {
        public final WeakReference<UploadLogService> serviceRef;

        public ProcessCallback(UploadLogService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override // com.cloud.sdk.cloudstorage.common.IProgressCallback
        public void onProgress(String key, double percent) {
            UploadLogService service = this.serviceRef.get();
            if (service == null) {
                Log.w("UploadLogService", "null reference");
            } else {
                UploadLogService.onUploadProgress(service, percent);
            }
        }
    }

    public static void onUploadProgress(UploadLogService service, double percent) {
        service.updateUploadProgress(percent);
    }

    public static void onUploadComplete(UploadLogService service, int status, String key, ResponseInfo respInfo) {
        service.postUploadResult(status, key, respInfo);
    }
}

/*
 * Runs a screen that shows whether log capture is running and lets the user abandon the capture,
 * or stop it and upload it. The activity hands status polling, stopping, cancelling and uploading
 * to a presenter, which reports back through stopLog, cancelLog and setDisplayStatus. Polling runs
 * only between onResume and onPause. Submitting goes through a chain of dialogs: stop-or-continue,
 * then a network check that may ask whether to use mobile data or wait for Wi‑Fi, then a
 * notification-permission check that may route through system settings before the upload. The
 * paths that end the flow finish the activity and send a local broadcast, which the nested
 * receiver turns into finishAndRemoveTask.
 */
package com.oplus.postmanservice.logcapture.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.postmanservice.baseview.R
import com.oplus.postmanservice.baseview.activity.BaseActivity
import com.oplus.postmanservice.baseview.utils.AppBarUtil
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.baseview.utils.WindowInsetsUtil
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.OlcManager
import com.oplus.postmanservice.logcapture.service.WaitWifiService
import com.oplus.postmanservice.logcapture.ui.presenter.RemoteLogCatchPresenter
import com.oplus.postmanservice.logcapture.ui.viewinterface.IRemoteLogCatchView
import java.lang.ref.WeakReference

/**
 * Page showing the remote log capture state, with cancel and submit actions
 */
class RemoteLogCaptureActivity : BaseActivity(), IRemoteLogCatchView {
    private var mStatusTv: TextView? = null
    private var mEnabledTime: TextView? = null
    private var mUploadBtn: Button? = null

    private var mPresenter: RemoteLogCatchPresenter? = null
    /**
     * Passed to uploadLogs as its first argument. It starts true, and the submit dialog sets it to
     * true for the stop choice and false for the continue choice.
     */
    private var mLogOnce = true
    /**
     * Set to REQUEST_CODE_UPLOAD only by uploadLog, and it never resets. handleRequestedPermission
     * uploads only when it matches, so while it is still 0 a permission result does nothing.
     */
    private var mRequestCode = 0
    /**
     * Passed to uploadLogs as its second argument. It is true only after the user picks waiting
     * for Wi‑Fi, and each writer also copies the value into LogCaptureHelper's waiting flag.
     */
    private var mIsWaitingForWifi = false
    /**
     * Kept so onDestroy can unregister the same instance that initLogCaptureStateReceiver
     * registered.
     */
    private var mLogCaptureStateReceiver: LogCaptureStateReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.i().b(this)
        setContentView(com.oplus.postmanservice.logcapture.R.layout.activity_remote_log_catch)

        // The presenter gets this view both at construction and through attach; onDestroy detaches
        // it again.
        mPresenter = RemoteLogCatchPresenter(this)
        mPresenter!!.attach(this)
        initView()
        val context = ContextUtils.getContext()
        // Connects using the process-wide context from ContextUtils, not this activity.
        OlcManager.connectService(context)
        initLogCaptureStateReceiver()
        WindowInsetsUtil
            .applyWindowInsets(findViewById(com.oplus.postmanservice.logcapture.R.id.container_remote_log_catch))
    }

    override fun onDestroy() {
        // Releases the presenter and the local receiver registered in onCreate. Clearing the field
        // afterwards drops this activity's hold on the receiver.
        mPresenter?.detach()
        mLogCaptureStateReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        mLogCaptureStateReceiver = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "enter RemoteLogCatchActivity")
        // Status refresh starts here and stops in onPause, so the display updates only while the
        // page is in the foreground.
        mPresenter?.updateStatus()
        // Runs on every resume, so a leftover Wi‑Fi wait is offered again each time the page
        // returns. After that, the launch intent is checked for the notification action.
        handleResumeIfWaitingForWifi()
        handleNotification()
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.stopUpdateStatus()
    }

    override fun stopLog(result: Boolean) {
        // The dialog work is posted to the UI thread, so this callback may arrive on any thread.
        runOnUiThread {
            if (result) {
                showSubmitDialog()
            } else {
                Log.e(TAG, "stop log fail")
            }
        }
    }

    override fun cancelLog(result: Boolean) {
        // finish closes this page. The broadcast then reaches each registered
        // LogCaptureStateReceiver, including this activity's own until onDestroy unregisters it,
        // which also removes the task.
        if (result) {
            finish()
            sendLogCaptureStateBroadcast()
        } else {
            Log.e(TAG, "cancelLog log fail")
        }
    }

    override fun setDisplayStatus(isEnable: Boolean, enabledTime: String, uploadEnable: Boolean) {
        // The status text and its enabled state both follow isEnable. The upload button follows
        // uploadEnable on its own, so stopped capture can still allow an upload.
        runOnUiThread {
            mStatusTv?.setText(
                getString(
                    if (isEnable) com.oplus.postmanservice.logcapture.R.string.log_grabbing
                    else com.oplus.postmanservice.logcapture.R.string.log_stopped
                )
            )
            mStatusTv?.isEnabled = isEnable
            mStatusTv?.visibility = View.VISIBLE
            mEnabledTime?.text = enabledTime
            mUploadBtn?.isEnabled = uploadEnable
        }
    }

    /**
     * receive broadcast to close this activity after disable log
     */
    class LogCaptureStateReceiver : BroadcastReceiver {
        /**
         * target to finish when state change
         */
        private lateinit var mActivity: WeakReference<Activity>

        constructor() : super()
        /**
         * A weak reference, so the receiver does not keep a destroyed activity reachable.
         */
        constructor(activity: Activity) {
            mActivity = WeakReference(activity)
        }

        /**
         * Only LOG_CAPTURE_STATE_ACTION is handled. If the weak reference is already cleared,
         * nothing is finished.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, LOG_CAPTURE_STATE_ACTION)) {
                Log.i(TAG, "finish LogCaptureActivity case by state change")
                val activity = mActivity.get()
                activity?.finishAndRemoveTask()
            }
        }

        companion object {
            private const val TAG = "LogCapSate"
        }
    }

    /**
     * modify color immersion or not if needed
     */
    private fun initView() {
        // Light status-bar styling is used only outside dark mode. One background colour is shared
        // by the toolbar, the status bar and the app bar.
        val isEnableImmersion = !COUIDarkModeUtil.isDarkMode(this)
        StatusBarUtils.setLightStatusBar(this, isEnableImmersion)
        val bgColor = getColor(R.color.white_background)
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
        mToolbar = toolbar
        toolbar?.setBackgroundColor(bgColor)
        // On each bottom-inset callback, the container's bottom padding is reset to ScreenUtil's
        // button padding; the other sides are zeroed.
        AppBarUtil.addBottomInsetListener(this) {
            findViewById<View>(com.oplus.postmanservice.logcapture.R.id.container_remote_log_catch)!!
                .setPadding(0, 0, 0, ScreenUtil.getActivityButtonPadding(this))
        }

        window.statusBarColor = bgColor
        findViewById<View>(com.oplus.postmanservice.logcapture.R.id.abl)!!.background = ColorDrawable(bgColor)

        mStatusTv = findViewById(com.oplus.postmanservice.logcapture.R.id.tv_grab_status)
        mEnabledTime = findViewById(com.oplus.postmanservice.logcapture.R.id.tv_total_time)
        // Cancel only opens a confirmation dialog. The presenter is called only after the user
        // confirms.
        findViewById<Button>(com.oplus.postmanservice.logcapture.R.id.btn_cancel)!!.setOnClickListener { showCancelDialog() }
        mUploadBtn = findViewById(com.oplus.postmanservice.logcapture.R.id.btn_submit)
        // Submit asks the presenter to stop logging. A successful stopLog callback then opens the
        // submit dialog.
        mUploadBtn?.setOnClickListener { handleSubmitClickedEvent() }
    }

    private fun handleSubmitClickedEvent() {
        mPresenter?.stopLog()
    }

    /**
     * listen log capture state change to finish activity
     */
    private fun initLogCaptureStateReceiver() {
        // Registered with LocalBroadcastManager, so only in-process broadcasts, such as those from
        // sendLogCaptureStateBroadcast, can reach it.
        val logCaptureStateReceiver = LogCaptureStateReceiver(this)
        mLogCaptureStateReceiver = logCaptureStateReceiver
        val filter = IntentFilter()
        filter.addAction(LOG_CAPTURE_STATE_ACTION)
        val manager = LocalBroadcastManager.getInstance(this)
        manager.registerReceiver(logCaptureStateReceiver, filter)
    }

    /**
     * When still waiting for wifi, stop the waiting service
     * and ask whether to submit the last log
     */
    private fun handleResumeIfWaitingForWifi() {
        // The flag lives in LogCaptureHelper and is set by submitByWifi, so a later launch of this
        // page still sees it. The waiting service is stopped before the user is asked again.
        if (LogCaptureHelper.isWaitingWifi()) {
            stopService(Intent(this, WaitWifiService::class.java))
            showSubmitLastLogDialog()
        }
    }

    private fun showSubmitDialog() {
        val dialog = COUIAlertDialogBuilder(this)
            .setTitle(com.oplus.postmanservice.logcapture.R.string.log_grab_upload_title)
            .setMessage(com.oplus.postmanservice.logcapture.R.string.log_grab_upload_content)
            .setPositiveButton(com.oplus.postmanservice.logcapture.R.string.log_grab_stop) { dialog: DialogInterface, _: Int -> handleStopGrabEvent(dialog) }
            .setNegativeButton(com.oplus.postmanservice.logcapture.R.string.log_grab_continue) { dialog: DialogInterface, _: Int -> handleContinueGrabEvent(dialog) }
            .create()
        // Back and outside taps are both blocked, so the dialog closes only through one of its two
        // buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun handleStopGrabEvent(dialog: DialogInterface) {
        mLogOnce = true
        handleSubmitDialogEvent(dialog)
    }

    private fun handleContinueGrabEvent(dialog: DialogInterface) {
        mLogOnce = false
        handleSubmitDialogEvent(dialog)
    }

    private fun handleSubmitDialogEvent(dialog: DialogInterface) {
        dialog.dismiss()
        // Wi‑Fi and no connection both upload at once; only cellular asks for confirmation. For
        // example, an active cellular network returns NETWORK_DATA and shows the three-way dialog.
        when (getNetworkType()) {
            NETWORK_WIFI -> {
                submitDirectly()
            }

            NETWORK_DATA -> {
                showConfirmContinueSubmitDialog()
            }

            NETWORK_NONE -> {
                submitDirectly()
            }

            else -> {
            }
        }
    }

    /**
     * Ask whether to upload over mobile data or wait for wifi
     */
    private fun showConfirmContinueSubmitDialog() {
        // The three choices: wait for Wi‑Fi (sets the waiting flag and uploads), use mobile data
        // (clears the flag and uploads), or cancel (clears the flag and closes without uploading).
        val builder = COUIAlertDialogBuilder(this)
            .setTitle(com.oplus.postmanservice.logcapture.R.string.log_grab_continue_upload_title)
            .setMessage(com.oplus.postmanservice.logcapture.R.string.log_grab_continue_upload_content)
            .setPositiveButton(com.oplus.postmanservice.logcapture.R.string.log_grab_by_wifi) { dialog: DialogInterface, _: Int -> submitByWifi(dialog) }
            .setNeutralButton(com.oplus.postmanservice.logcapture.R.string.log_grab_by_traffic) { dialog: DialogInterface, _: Int -> submitByTraffic(dialog) }
            .setNegativeButton(com.oplus.postmanservice.logcapture.R.string.cancel_upload) { dialog: DialogInterface, _: Int -> cancelSubmit(dialog) }
        val dialog = builder.create()
        // Like the submit dialog, this one cannot be dismissed by back or by an outside tap.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun submitByWifi(dialog: DialogInterface) {
        dialog.dismiss()
        // The local field feeds uploadLogs, and the helper flag is what
        // handleResumeIfWaitingForWifi reads on a later resume.
        mIsWaitingForWifi = true
        LogCaptureHelper.setWaitingWifi(true)
        uploadLog()
    }

    private fun submitByTraffic(dialog: DialogInterface) {
        dialog.dismiss()
        submitDirectly()
    }

    private fun submitDirectly() {
        // Clears any earlier Wi‑Fi wait before uploading, so the helper flag and the uploadLogs
        // argument both read false.
        mIsWaitingForWifi = false
        LogCaptureHelper.setWaitingWifi(false)
        uploadLog()
    }

    private fun cancelSubmit(dialog: DialogInterface) {
        mIsWaitingForWifi = false
        LogCaptureHelper.setWaitingWifi(false)
        dialog.dismiss()
        // Ends the flow without uploading, but after the presenter has already stopped the
        // capture.
        finish()
        sendLogCaptureStateBroadcast()
    }

    /**
     * ask whether to submit the last captured log or drop it
     */
    private fun showSubmitLastLogDialog() {
        // The positive button reruns the network routing of handleSubmitDialogEvent with the
        // current mLogOnce, which is true in a new activity. The negative button clears the
        // waiting flag, deletes the stop-marker file and closes the flow.
        val dialog = COUIAlertDialogBuilder(this)
            .setTitle(com.oplus.postmanservice.logcapture.R.string.log_grab_upload_last_title)
            .setMessage(com.oplus.postmanservice.logcapture.R.string.log_grab_upload_last_content)
            .setPositiveButton(com.oplus.postmanservice.logcapture.R.string.log_grab_by_traffic) { dialog: DialogInterface, _: Int -> handleSubmitDialogEvent(dialog) }
            .setNegativeButton(com.oplus.postmanservice.logcapture.R.string.cancel_upload) { dialog: DialogInterface, _: Int ->
                LogCaptureHelper.setWaitingWifi(false)
                dialog.dismiss()
                val flagPath =
                    LogCaptureHelper.getOlcLogDir() + LogCaptureHelper.getLogStopMarker()
                // The file deletion runs on the thread pool, and finish does not wait for it.
                TaskThreadPoolUtils.getInstance().execute { FileUtils.deleteFiles(flagPath) }
                finish()
                sendLogCaptureStateBroadcast()
            }
            .create()
        // Only outside taps are blocked here; setCancelable is not called, unlike the other submit
        // dialogs.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun getNetworkType(): Int {
        val context = applicationContext
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var networkType = NETWORK_NONE
        // A null manager, no active network or null capabilities all leave the result at
        // NETWORK_NONE.
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (networkCapabilities != null) {
            // Cellular is tested before Wi‑Fi, so a network that reports both transports counts as
            // mobile data.
            networkType = if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) NETWORK_DATA
            else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) NETWORK_WIFI
            else NETWORK_NONE
        }
        return networkType
    }

    private fun showCancelDialog() {
        val builder = COUIAlertDialogBuilder(this)
            .setTitle(com.oplus.postmanservice.logcapture.R.string.log_grab_abandon_title)
            .setPositiveButton(com.oplus.postmanservice.logcapture.R.string.log_grab_abandon) { dialog: DialogInterface, _: Int -> handleCancelGrabEvent(dialog) }
            .setNegativeButton(com.oplus.postmanservice.logcapture.R.string.cancel_upload) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    private fun handleCancelGrabEvent(dialog: DialogInterface) {
        dialog.dismiss()
        mPresenter?.cancelLog()
    }

    private fun uploadLog() {
        // Set before the permission check, so handleRequestedPermission, whether reached from the
        // dialog or from onActivityResult, knows an upload is pending.
        mRequestCode = REQUEST_CODE_UPLOAD
        val hasPermission = checkNotificationPermission()
        // When permission is already present, the upload starts and the flow closes immediately.
        // Otherwise the upload is deferred until the permission dialog or settings return.
        if (hasPermission) {
            Log.d(TAG, "notification permission grand")
            mPresenter?.uploadLogs(mLogOnce, mIsWaitingForWifi)
            finish()
            sendLogCaptureStateBroadcast()
        } else {
            showRequestNotification()
        }
    }

    private fun checkNotificationPermission(): Boolean {
        val pkm = packageManager
        // Any result other than PERMISSION_DENIED counts as granted.
        return pkm.checkPermission(Manifest.permission.POST_NOTIFICATIONS, "com.oplus.postmanservice") != PackageManager.PERMISSION_DENIED
    }

    private fun showRequestNotification() {
        val dialog = COUIAlertDialogBuilder(this)
            .setTitle(com.oplus.postmanservice.logcapture.R.string.request_notificaiton)
            .setMessage(com.oplus.postmanservice.logcapture.R.string.log_grab_notificaiton_request)
            .setPositiveButton(com.oplus.postmanservice.logcapture.R.string.go_to_set) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Opens system settings. The upload resumes in onActivityResult whatever the user
                // changes there.
                startSettingActivity()
            }
            .setNegativeButton(com.oplus.postmanservice.logcapture.R.string.cancel_upload) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Declining the permission still uploads, because handleRequestedPermission does
                // not check the permission.
                handleRequestedPermission()
            }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun startSettingActivity() {
        val intent = Intent()
        // The platform's per-app notification settings action, with the target package passed as
        // the standard app-package extra.
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("android.provider.extra.APP_PACKAGE", "com.oplus.postmanservice")
        // mRequestCode is always REQUEST_CODE_UPLOAD here, because showRequestNotification is
        // reached only from uploadLog.
        startActivityForResult(intent, mRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not compared. The pending upload is recognised by mRequestCode instead.
        val hasPermission = checkNotificationPermission()

        // This situation does not affect the log upload.
        if (!hasPermission) {
            Log.e(TAG, "user did not enable notification")
        }
        handleRequestedPermission()
    }

    /**
     * Upload the logs after the notification permission request,
     * whether it was granted or not
     */
    private fun handleRequestedPermission() {
        // Reached from either the dialog's negative button or onActivityResult, so this is where a
        // deferred upload finally starts.
        if (mRequestCode == REQUEST_CODE_UPLOAD) {
            mPresenter?.uploadLogs(mLogOnce, mIsWaitingForWifi)
            finish()
            sendLogCaptureStateBroadcast()
        }
    }

    /**
     * stop the foreground log job when opened from the upload notification
     */
    private fun handleNotification() {
        // A missing extra reads as 0. A ClassCastException is logged, and the method returns
        // without stopping anything.
        val value = try {
            intent.getIntExtra("upload_action", 0)
        } catch (e: ClassCastException) {
            Log.e(TAG, "handleNotification: " + e.message)
            return
        }
        // A value of 1 marks a launch from the upload notification and stops the capture service.
        if (value == 1) {
            Log.i(TAG, "finish front job")
            LogCaptureHelper.stopLogCaptureService()
        }
    }

    /**
     * The intent carries only the action. Each receiver finishes its activity and removes its
     * task.
     */
    private fun sendLogCaptureStateBroadcast() {
        Log.i(TAG, "sendLogCaptureStateBroadcast")
        val intent = Intent()
        intent.action = LOG_CAPTURE_STATE_ACTION
        val manager = LocalBroadcastManager.getInstance(this)
        manager.sendBroadcast(intent)
    }

    companion object {
        /**
         * The network codes returned by getNetworkType and switched on in handleSubmitDialogEvent.
         */
        private const val NETWORK_NONE = 0
        private const val NETWORK_WIFI = 1
        private const val NETWORK_DATA = 2
        /**
         * The request code for the notification-settings screen. It also marks that an upload is
         * waiting on the permission step.
         */
        private const val REQUEST_CODE_UPLOAD = 1
        /**
         * The local action that ties sendLogCaptureStateBroadcast to LogCaptureStateReceiver.
         */
        private const val LOG_CAPTURE_STATE_ACTION = "com.oplus.postmanservice.LOG_CAPTURE_STATE"
    }
}

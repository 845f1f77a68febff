/*
 * Runs one remote diagnosis session on screen: commands arriving through the DiagnosisViewModel
 * LiveData either swap the fragment shown in the base_fragment container, open the log-capture
 * request dialog, or close the session. The current fragment is kept in mCurrentFragment and
 * receives every back and home press. The log-capture dialog has a 15-second timer and tells the
 * view model which way the user answered. Agreeing starts capture on a pool thread, and on success
 * the activity registers as an observer of the upload and Wi-Fi services, whose Boolean true
 * notifications rebuild the options menu. The menu is rebuilt from scratch in
 * onPrepareOptionsMenu, so any change to it goes through invalidateOptionsMenu.
 */
package com.oplus.postmanservice.remotediagnosis.ui.diagnosis

import android.app.ActivityOptions
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.baseview.utils.AppBarUtil
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.baseview.utils.WindowInsetsUtil
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.observer.Observer
import com.oplus.postmanservice.common.observer.ObserverCenter
import com.oplus.postmanservice.common.rus.RusUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.FoldScreenUtil
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.OlcHelper
import com.oplus.postmanservice.logcapture.OlcManager
import com.oplus.postmanservice.logcapture.service.UploadLogService
import com.oplus.postmanservice.logcapture.service.WaitWifiService
import com.oplus.postmanservice.remotediagnosis.CallEntry
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.databinding.ActivityRemoteDiagnosisBinding
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteActivity
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteFragment
import com.oplus.postmanservice.remotediagnosis.ui.privacy.PrivacyActivity
import com.oplus.postmanservice.remotediagnosis.ui.repair.RemoteRepairFragment
import com.oplus.postmanservice.remotediagnosis.ui.voucher.VoucherUploadFragment
import com.oplus.postmanservice.remotediagnosis.util.RemoteDiagnosisUtils

import java.util.Timer
import java.util.TimerTask

/**
 * Implements Observer only for the ObserverCenter registrations made in asyncSendCatchLog, which
 * are removed again in onDestroy.
 */
class RemoteDiagnosisActivity : BaseRemoteActivity(), Observer {
    private lateinit var mViewBinding: ActivityRemoteDiagnosisBinding
    /**
     * Created lazily on first access with NewInstanceFactory, so DiagnosisViewModel must have a
     * no-argument constructor; being activity-scoped, it survives configuration changes.
     */
    private val mViewModel: DiagnosisViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.NewInstanceFactory()
        )[DiagnosisViewModel::class.java]
    }
    /**
     * Stays null until the first prepare_log command; it both blocks a second dialog and blanks
     * the menu while it is showing.
     */
    private var mLogCatchReqDialog: AlertDialog? = null
    /**
     * Set by replaceFragment or restoreFragment; while it is null, back presses fall through to
     * the default handling.
     */
    private var mCurrentFragment: BaseRemoteFragment? = null
    /**
     * A fresh timer is created each time the dialog opens; it is cancelled by agree, cancel or
     * back, and in onDestroy.
     */
    private var mRemoteLogTimer: Timer? = null
    /**
     * Captured in onCreatePanelMenu so the menu can be cleared outside onPrepareOptionsMenu, for
     * example in onPause.
     */
    private var mMenu: Menu? = null
    /**
     * The log grab item has order NONE (0) and privacy has order 1, so log grab sorts above
     * privacy.
     */
    private fun showPrivacyAndLogCatchItem(menu: Menu?) {
        menu?.add(Menu.NONE, R.id.log_grab, Menu.NONE, R.string.remote_log_grab)
        menu?.add(Menu.NONE, R.id.start_privacy, 1, R.string.act_privacy)
    }

    private fun showPrivacyItem(menu: Menu?) {
        menu?.add(Menu.NONE, R.id.start_privacy, Menu.NONE, R.string.act_privacy)
    }

    /**
     * Only a Boolean true triggers a refresh; false, null and other types are ignored. The refresh
     * is posted with runOnUiThread because the caller's thread is not fixed here.
     */
    override fun update(data: Any?) {
        if (data !is Boolean || !data) {
            return
        }
        runOnUiThread { invalidateOptionsMenu() }
    }

    /**
     * Called only from the dialog's agree button, before the capture start result is known.
     */
    private fun reportStartGrabLog() {
        EventReporter.Builder("log_type", "grab_log")
            .setContext(this)
            .setLogMap("grab_status", "success")
            .setLogMap("time", DateUtils.formatCurrentTime())
            .report()
    }

    /**
     * Receives "yes" from agree and "no" from cancel or back; a timeout never reaches this.
     */
    private fun reportUserAgreement(user_status: String) {
        EventReporter.Builder("log_type", "request_log")
            .setContext(this)
            .setLogMap("user_status", user_status)
            .report()
    }

    /**
     * Back handling is delegated whenever a fragment is current.
     */
    override fun shouldCheckBeforeBack(): Boolean {
        return mCurrentFragment != null
    }

    override fun customBackPressedCallBack() {
        mCurrentFragment?.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        WindowInsetsUtil.applyWindowInsets(mViewBinding.baseFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme overlays are applied before inflating, so the inflated views pick up the overlay.
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate, CurrentDetectType is" + DetectFilter.getCurrentDetectType())
        COUIThemeOverlay.i().b(this)
        PluginThemeUtils.applyThemeOverlays(this)
        mViewBinding = ActivityRemoteDiagnosisBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        // The callback may fire more than once. Each time, the top padding becomes the reported
        // height and the bottom is recomputed from ScreenUtil.
        AppBarUtil.observeAppBarHeight(this) { cutoutHeight: Int ->
            val bottom = ScreenUtil.getActivityButtonPadding(this)
            mViewBinding.baseFragment.setPadding(0, cutoutHeight, 0, bottom)
        }
        // A null entry or a null command is ignored, as is any command not listed. The four
        // diagnostic commands all go through replaceFragment, which keeps the existing fragment
        // when RemoteDiagnosticFragment is already shown.
        mViewModel.getLiveData().observe(this) { callEntry: CallEntry? ->
            if (callEntry == null) {
                return@observe
            }
            when (callEntry.command ?: return@observe) {
                "prepare_log" -> showLogCatchDialog()
                "mobile_remote_detect_result", "switch_connected",
                "cancel_proof_upload", "mobile_detect" -> showDiagnostic()
                "smuggling_proof_upload" -> showSmugglingProofUpload(callEntry.data)
                "web_quit" -> webQuit()
                "mobile_detect_repair" -> showRepair(callEntry.data)
                "connect_fail" -> networkError()
            }
        }
        // 空闲诊断类型时退出
        if (DetectFilter.getCurrentDetectType() === DetectTypeEnum.IDLE_DIAGNOSIS) {
            // finish() does not end onCreate, so the fragment step below still runs after this.
            webQuit()
        }
        // On recreation the fragment manager has already restored the fragment, so only the
        // reference is reattached.
        if (savedInstanceState == null) {
            showDiagnostic()
        } else {
            restoreFragment()
        }
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_diagnosis, menu)
        mMenu = menu
        return super.onCreatePanelMenu(featureId, menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops a pending timeout from firing against a destroyed activity.
        mRemoteLogTimer?.cancel()
        ObserverCenter.getInstance().removeObserver(UploadLogService::class.java, this)
        ObserverCenter.getInstance().removeObserver(WaitWifiService::class.java, this)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only home returns early; all other items, handled or not, also pass to super.
        when (item.itemId) {
            android.R.id.home -> {
                mCurrentFragment?.onBackPressed()
                return true
            }

            R.id.start_privacy -> {
                // The privacy page opens as a flexible sheet on a tablet or an open foldable, when
                // the flexible activity is supported. Otherwise it opens as a normal activity.
                val isFolded = FoldScreenUtil.isFoldScreen(this) && FoldScreenUtil.isFoldOpen(this)
                if (JudgeUtils.isSupportFlexibleActivity() && (JudgeUtils.isTablet() || isFolded)) {
                    privacySheetDialog()
                } else {
                    val intent = Intent(this@RemoteDiagnosisActivity, PrivacyActivity::class.java)
                    startActivity(intent)
                }
            }

            R.id.log_grab -> {
                // Implicit action; whichever component resolves it handles the capture screen.
                val intent = Intent("oplus.intent.action.REMOTE_LOG_CAPTURE")
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Log.e(TAG, "onPause")
        // onResume calls invalidateOptionsMenu, so the cleared menu is rebuilt on return.
        mMenu?.clear()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // While the request dialog shows, the menu stays empty; its dismiss listener triggers the
        // rebuild afterwards.
        if (mLogCatchReqDialog?.isShowing == true) {
            menu?.clear()
            return super.onPrepareOptionsMenu(menu)
        }
        updateLogCatchMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        Log.i(TAG, "----------onResume----------------")
        // If the stored agreement is missing, the socket is closed and the activity finishes.
        // super.onResume is still called, as the framework requires.
        if (!SharedPrefsUtils.getBoolean(
                "remote_diagnosis_permission",
                "is_agree"
            )
        ) {
            mViewModel.disconnectSocket("permission deny")
            finish()
        }
        super.onResume()
        invalidateOptionsMenu()

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mCurrentFragment != null) {
            mCurrentFragment!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A restored fragment that is not a BaseRemoteFragment is left unreferenced, so back presses
     * use the default path.
     */
    private fun restoreFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.base_fragment)
        if (fragment != null && fragment is BaseRemoteFragment) {
            mCurrentFragment = fragment
        }
    }

    private fun replaceFragment(clazz: Class<out BaseRemoteFragment>, bundle: Bundle? = null) {
        var fragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.base_fragment)
        // Reuse is decided by simple class name; a matching fragment keeps its state and the new
        // bundle is dropped.
        if (fragment != null && fragment.javaClass.simpleName == clazz.simpleName) {
            mCurrentFragment = fragment as BaseRemoteFragment
            return
        }
        // Reflection requires each BaseRemoteFragment subclass to have a public no-argument
        // constructor; otherwise this throws.
        fragment = clazz.getConstructor().newInstance()
        fragment?.let { bundle?.let { bundle -> (fragment as BaseRemoteFragment).arguments = bundle } }
        mCurrentFragment = fragment as BaseRemoteFragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.base_fragment, fragment!!)
        // commitAllowingStateLoss lets commands that arrive after onSaveInstanceState still swap
        // the fragment, though such a change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun showDiagnostic() {
        Log.i(TAG, "startRemoteDiagnostic")
        replaceFragment(RemoteDiagnosticFragment::class.java)
    }

    /**
     * The fragment receives the command payload under the key "data".
     */
    private fun showSmugglingProofUpload(data: String) {
        val bundle = Bundle()
        bundle.putString("data", data)
        replaceFragment(VoucherUploadFragment::class.java, bundle)
    }

    private fun showRepair(data: String?) {
        Log.i(TAG, "startRepair data = " + data)
        val bundle = Bundle()
        bundle.putString("data", data)
        replaceFragment(RemoteRepairFragment::class.java, bundle)
    }

    private fun dismissLogCatchDialog() {
        mLogCatchReqDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * 申请捕获log
     */
    private fun showLogCatchDialog() {
        // This guard keeps one dialog and one timer at a time.
        if (mLogCatchReqDialog != null && mLogCatchReqDialog!!.isShowing) {
            return
        }
        mMenu?.clear()
        invalidateOptionsMenu()

        mRemoteLogTimer = Timer()
        // After 15000 ms the timer thread posts the dismiss to the UI thread and sends "2" from
        // its own thread. dismiss() does not fire the cancel listener, so only "2" is sent.
        mRemoteLogTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread { dismissLogCatchDialog() }
                // 发送弹窗超时没有操作
                mViewModel.sendLogCatchConfirm("2")
            }
        }, 15000)
        // The prompt shows the configured hours, for example "72" when no config value exists.
        val logDurationHours = RusUtils.getIntConfig(ContextUtils.getContext(), "remote_log_duration", 72)
        mLogCatchReqDialog = COUIAlertDialogBuilder(this)
            .setTitle(getString(R.string.log_grab_impower))
            .setMessage(String.format(getString(R.string.log_grab_prompt), logDurationHours))
            .setPositiveButton(R.string.agree) { _, _ ->
                dismissLogCatchDialog()
                // Capture starts asynchronously; the timer is cancelled only after the dialog is
                // dismissed and the request has been dispatched.
                OlcManager.connectService(ContextUtils.getContext())
                asyncSendCatchLog()
                mRemoteLogTimer?.cancel()
                reportUserAgreement("yes")
                reportStartGrabLog()
                LogCaptureHelper.stopLogCaptureService()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismissLogCatchDialog()
                // 菜单打开后，点击取消
                mViewModel.sendLogCatchConfirm("1")
                mRemoteLogTimer?.cancel()
                reportUserAgreement("no")
            }
            .create()
        mLogCatchReqDialog?.let {
            it.setCanceledOnTouchOutside(false)
            // Runs on every close path (agree, cancel, back, timeout), so the menu is always
            // restored.
            it.setOnDismissListener { _: DialogInterface? -> invalidateOptionsMenu() }
            // Touching outside is disabled, so this fires only on back. Button clicks dismiss
            // rather than cancel, so "1" is not sent twice.
            it.setOnCancelListener { _: DialogInterface? ->
                mRemoteLogTimer?.cancel()
                // 菜单打开后，点击取消
                mViewModel.sendLogCatchConfirm("1")
                reportUserAgreement("no")
            }
            it.show()
        }
    }

    private fun webQuit() {
        // The Toast uses the application context so it outlives the finishing activity.
        Toast.makeText(applicationContext, getString(R.string.web_quit), Toast.LENGTH_LONG).show()
        mViewModel.disconnectSocket("user operation")
        finish()
    }

    private fun updateLogCatchMenu(menu: Menu?) {
        mMenu?.clear()
        // Items are added to the menu passed in; the choice depends on
        // RemoteDiagnosisUtils.isShowRemoteLog.
        if (RemoteDiagnosisUtils.isShowRemoteLog(this)) {
            showPrivacyAndLogCatchItem(menu)
        } else {
            showPrivacyItem(menu)
        }
    }

    private fun asyncSendCatchLog() {
        // Runs on a pool thread. The reset comes first, so files and flags from an earlier round
        // do not carry into this one.
        TaskThreadPoolUtils.getInstance().execute {
            resetStateForNewRoundCatch()
            val res = OlcHelper.sendLogCatch()
            // On success the menu is refreshed, "0" is sent, and observers are registered so later
            // service notifications refresh the menu. On failure "3" is sent and the OLC state is
            // checked.
            if (res) {
                LogCaptureHelper.recordCatchStartTime()
                LogCaptureHelper.syncOlcTime()
                runOnUiThread {
                    invalidateOptionsMenu()
                }
                // 发送成功
                mViewModel.sendLogCatchConfirm("0")
                ObserverCenter.getInstance().registerObserver(UploadLogService::class.java, this)
                ObserverCenter.getInstance().registerObserver(WaitWifiService::class.java, this)
            } else {
                Log.e(TAG, "log catch start fail")
                // 启动失败
                mViewModel.sendLogCatchConfirm("3")
                checkOlcState()
            }
        }
    }

    /**
     * 检查OLC正在运行的状态
     */
    private fun checkOlcState() {
        val statusCode = LogCaptureHelper.getOlcLogStatus()
        // Statuses 1 and 2 show the in-progress dialog on the UI thread; any other value is only
        // logged.
        if (statusCode == 1 || statusCode == 2) {
            runOnUiThread { showLoggingDialog() }
        } else {
            Log.e(TAG, "olc is in [$statusCode] state")
        }
    }

    /**
     * 显示日志正在捕获中的提示弹窗
     */
    private fun showLoggingDialog() {
        // Informational only; touching outside is disabled, so the known button is the way to
        // close it.
        COUIAlertDialogBuilder(this)
            .setTitle(R.string.remote_log_grab)
            .setMessage(R.string.log_grab_loging)
            .setPositiveButton(R.string.known) { di, _ -> di.dismiss() }
            .create().apply {
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    // 重置状态，开始下一轮捕获流程
    private fun resetStateForNewRoundCatch() {
        // Stops the Wi-Fi wait service, deletes earlier OLC log files, and clears the
        // waiting-Wi-Fi and continue flags.
        stopService(Intent(this, WaitWifiService::class.java))
        LogCaptureHelper.clearOlcLogFiles()
        LogCaptureHelper.setWaitingWifi(false)
        LogCaptureHelper.setCatchContinue(false)
    }

    private fun privacySheetDialog() {
        val intent = Intent(this, PrivacyActivity::class.java)
        val activityOptions = ActivityOptions.makeBasic()
        val bundle = Bundle()
        // These extras are handed to FlexibleWindowManager with the basic options; the position
        // value is passed as given.
        bundle.putBoolean("androidx.activity.StartFlexibleActivity", true)
        bundle.putBoolean("androidx.activity.FlexibleDescendant", true)
        bundle.putInt("androidx.activity.FlexiblePosition", 2)
        startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(activityOptions,  bundle))
    }

    private fun networkError() {
        // Mirrors webQuit with a different message and disconnect reason.
        Toast.makeText(applicationContext, getString(R.string.network_error), Toast.LENGTH_LONG).show()
        mViewModel.disconnectSocket("network error")
        finish()
    }

}

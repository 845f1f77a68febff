/*
 * Runs the foreground device check on screen. It starts a fresh run or resumes a saved one through
 * the shared CheckCategoryManager. Once the manager reports its data is ready, it shows
 * DetectFragment, and when the manager reports completion it closes its own task. Screen
 * broadcasts, app-switch callbacks and lifecycle methods all feed setAppBackground, so the manager
 * tracks whether the app is in front. Back and home presses open an exit dialog, and the manager's
 * permission notices open a declaration dialog. The finished flag, the dialog state and the detect
 * type are saved and then restored in onCreate before resetCheck(false) registers everything
 * again.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.tintimageview.COUITintUtil
import com.google.android.material.appbar.AppBarLayout
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.baseview.activity.BaseActivity
import com.oplus.postmanservice.baseview.utils.AppBarUtil
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.baseview.utils.WindowInsetsUtil
import com.oplus.postmanservice.common.constant.Constants
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.ButtonClickUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.FoldScreenUtil
import com.oplus.postmanservice.common.utils.IPermissionNotice
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.PermissionListenerUtils
import com.oplus.postmanservice.common.utils.PermissionNoticeUtils
import com.oplus.postmanservice.common.utils.ResponsiveUiUtil
import com.oplus.postmanservice.common.utils.WindowUtil
import com.oplus.postmanservice.common.view.ActivityLifeCycleObserver
import com.oplus.postmanservice.detect.realtime.widget.DisplayUtil
import com.oplus.postmanservice.detectrepairengine.R
import com.oplus.postmanservice.detectrepairengine.databinding.ActivityForegoundMainLayoutBinding
import com.oplus.postmanservice.detectrepairengine.detect.ICheckFinished
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.ICheckCategoryUpdate
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.ICheckDataInitFinished
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.DetectFragment
import com.oplus.postmanservice.realtimediagengine.view.check.FlashProgressBar
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget.PermissionResultView
import com.tencent.shadow.core.runtime.PluginPartInfoManager
import com.tencent.shadow.core.runtime.ShadowApplication
import java.util.ArrayList
import kotlin.math.min

/**
 * The activity listens to the manager for category updates, completion and data-ready events, and
 * also serves as the permission notice target. resetCheck adds it as a listener and onDestroy
 * removes it again.
 */
class DetectActivity : BaseActivity(), ICheckCategoryUpdate, ICheckFinished,
    ICheckDataInitFinished, IPermissionNotice {
    /**
     * Only markCheckFinished sets this flag; resetCheck clears it and onCreate restores it. It
     * decides whether back or home closes the activity directly or opens the exit dialog, and
     * whether onCheckStateChanged shows the fragment or finishes the task.
     */
    private var checkFinished = false
    /**
     * This is true from showPermissionDialog until the dialog's dismiss listener runs. It is saved
     * so that a recreated activity opens the dialog again.
     */
    private var permissionDialogShowing = false
    /**
     * Holds the permissions listed in the open declaration dialog. The dismiss listener clears it,
     * and it is saved alongside the showing flag.
     */
    private var needRequestPermissions = ArrayList<String>()
    /**
     * Stores the time of the latest ACTION_UP seen by dispatchTouchEvent, in epoch milliseconds.
     */
    private var lastTouchTime: Long = 0
    private lateinit var viewBinding: ActivityForegoundMainLayoutBinding
    private var permissionDialog: AlertDialog? = null
    private var exitDialog: AlertDialog? = null
    private lateinit var checkCategoryManager: CheckCategoryManager
    private lateinit var handler: Handler
    /**
     * This is the top padding of the fragment container. The app bar listener in setupAppBar
     * computes it and updateContentPadding applies it.
     */
    private var layoutHeightOffset = 0
    private var activityConfig = ActivityConfiguration()

    /**
     * Guards unregisterReceiver, so both onCheckFinished and onDestroy can call
     * unregisterScreenReceiver without unregistering the receiver twice.
     */
    @Volatile
    private var screenReceiverRegistered = false
    /**
     * Receives enter and exit events for the app's own package, as registered in
     * registerAppSwitchObserverForPackage. It records the front app in the shared currentFrontApp
     * and then recomputes the background flag.
     */
    private val appSwitchObserver: OplusAppSwitchManager.OnAppSwitchObserver =
        object : OplusAppSwitchManager.OnAppSwitchObserver {
            override fun onAppEnter(oplusAppEnterInfo: OplusAppEnterInfo) {
                // A null or empty target name is stored as an empty string, which
                // updateCheckCategoryState treats as background.
                currentFrontApp = oplusAppEnterInfo.targetName.takeUnless {
                    TextUtils.isEmpty(it)
                } ?: ""
                // The component is asserted non-null. When the entering activity's short class
                // name contains AfterSaleDetectActivity, the background state is left unchanged.
                val shortClassName = oplusAppEnterInfo.intent.component!!.shortClassName
                if (!shortClassName.contains("AfterSaleDetectActivity")) {
                    updateCheckCategoryState()
                }
                Log.i(
                    TAG, "OplusAppSwitchManager onAppEnter: ${oplusAppEnterInfo.targetName}"
                )
            }

            override fun onAppExit(oplusAppExitInfo: OplusAppExitInfo) {
                // Clearing the front app makes the next update report background. The update is
                // skipped when no current activity is known or when the current activity's name
                // contains AfterSaleDetectActivity.
                currentFrontApp = ""
                ActivityUtils.currentActivity?.let {
                    val shortClassName = it::class.java.simpleName
                    if (!shortClassName.contains("AfterSaleDetectActivity")) {
                        updateCheckCategoryState()
                    }
                }
                Log.i(
                    TAG, "OplusAppSwitchManager onAppExit: " + oplusAppExitInfo.targetName
                )
            }

            override fun onActivityEnter(oplusAppEnterInfo: OplusAppEnterInfo) {}
            override fun onActivityExit(oplusAppExitInfo: OplusAppExitInfo) {}
        }
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        private val contextHolder = ThreadLocal<Context>()
        private val intentHolder = ThreadLocal<Intent>()

        // Screen off marks the app as background only when no activity is alive. User present, or
        // screen on with the keyguard unlocked, marks it foreground only if the app's own package
        // was last recorded in front. A screen-on event while still locked changes nothing.
        private fun handleScreenEvent(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "screenReceiver action= $action , currentFrontApp=$currentFrontApp")
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                if (ActivityUtils.aliveActivity.isEmpty()) {
                    CheckCategoryManager.getInstance(
                        this@DetectActivity.applicationContext
                    ).setAppBackground(true)
                }
            } else if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT)) {
                if (TextUtils.equals(currentFrontApp, "com.oplus.postmanservice")) {
                    CheckCategoryManager.getInstance(
                        this@DetectActivity.applicationContext
                    ).setAppBackground(false)
                }
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                val keyguardManager =
                    context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                if (keyguardManager != null) {
                    val isLocked = keyguardManager.isKeyguardLocked
                    Log.d(TAG, "mScreenReceiver isKeyguardLocked=$isLocked")
                    if (!isLocked) {
                        if (TextUtils.equals(currentFrontApp, "com.oplus.postmanservice")) {
                            CheckCategoryManager.getInstance(
                                this@DetectActivity.applicationContext
                            ).setAppBackground(false)
                        }
                    }
                } else {
                    Log.e(TAG, "keyguardManager is null!")
                }
            }
        }

        @SuppressLint("UnspecifiedRegisterReceiverFlag")
        override fun onReceive(context: Context, intent: Intent) {
            try {
                contextHolder.set(context)
                intentHolder.set(intent)
                // 使用插件的 Application 和 ClassLoader 处理广播
                val pluginInfo = PluginPartInfoManager.getPluginInfo(javaClass.classLoader)
                var realApplication: ShadowApplication? = null
                realApplication = pluginInfo.application
                val pluginIntent = Intent(intent)
                pluginIntent.setExtrasClassLoader(javaClass.classLoader)
                handleScreenEvent(realApplication!!, pluginIntent)
            } finally {
                contextHolder.remove()
                intentHolder.remove()
            }
        }
    }

    /**
     * Runs once the manager's data is ready and again after a restore. A finished run closes the
     * task; otherwise the check fragment is shown.
     */
    private fun onCheckStateChanged() {
        if (checkFinished) {
            finishTask()
        } else {
            showDetectFragment()
        }
    }

    private fun registerAppSwitchObserver() {
        registerAppSwitchObserverForPackage()
    }

    @SuppressLint("NotifyAppSwitchOberverDetector")
    private fun registerAppSwitchObserverForPackage() {
        val config = OplusAppSwitchConfig()
        // Limits the observer to the app's own package name, so events for other apps do not reach
        // appSwitchObserver.
        config.addAppConfig(2, listOf("com.oplus.postmanservice"))
        OplusAppSwitchManager.getInstance()
            .registerAppSwitchObserver(this.applicationContext, appSwitchObserver, config)
    }

    private fun unregisterAppSwitchObserver() {
        OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(
            this.applicationContext, appSwitchObserver
        )
    }

    /**
     * Unlike a plain finish, this also removes the task from recents, so a completed or abandoned
     * run does not stay in the task list.
     */
    private fun finishTask() {
        finishAndRemoveTask()
    }

    /**
     * The binding's progress view is cast to FlashProgressBar, so the layout must declare it with
     * that type or a ClassCastException is thrown.
     */
    fun getCheckProgress(): FlashProgressBar {
        return viewBinding.checkProgress as FlashProgressBar
    }

    /**
     * Returns the longer purpose text shown under a permission in the declaration dialog, or null
     * for any permission not matched here. showPermissionDialog pairs it with
     * getPermissionExplain.
     */
    fun getPermissionExplainMulti(permission: String?): String? {
        when (permission) {
            Manifest.permission.RECORD_AUDIO -> {
                return getString(R.string.google_permission_explain_record_multi)
            }

            Manifest.permission.CAMERA -> {
                return getString(R.string.google_permission_explain_camera_multi)
            }

            Manifest.permission.ACCESS_FINE_LOCATION -> {
                return getString(R.string.google_permission_explain_location_multi)
            }

            Manifest.permission.READ_PHONE_STATE -> {
                return getString(R.string.google_permission_explain_record_audio_multi)
            }

            Manifest.permission.BLUETOOTH_CONNECT -> {
                return getString(R.string.google_permission_explain_bluetooth_multi)
            }

            else -> return null
        }
    }

    /**
     * The insets ignore visibility, so a hidden navigation bar still reports its size. The result
     * is bottom minus top; for example, a bottom of 48 and a top of 0 gives 48.
     */
    fun getNavigationBarHeight(): Int {
        val metrics = windowManager.currentWindowMetrics
        val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.navigationBars()
        )
        return insets.bottom - insets.top
    }

    /**
     * Returns the short row title for a permission, or null for unmatched permissions. A null here
     * makes showPermissionDialog leave that permission out.
     */
    fun getPermissionExplain(permission: String?): String? {
        when (permission) {
            Manifest.permission.RECORD_AUDIO -> {
                return getString(R.string.permission_explain_record)
            }

            Manifest.permission.CAMERA -> {
                return getString(R.string.permission_explain_camera)
            }

            Manifest.permission.ACCESS_FINE_LOCATION -> {
                return getString(R.string.permission_explain_location)
            }

            Manifest.permission.READ_PHONE_STATE -> {
                return getString(R.string.permission_explain_phone)
            }

            Manifest.permission.BLUETOOTH_CONNECT -> {
                return getString(R.string.google_permission_explain_bluetooth)
            }

            else -> return null
        }
    }

    /**
     * Prepares a run. It clears the finished flag, registers the screen receiver and app-switch
     * observer, and then either resets the manager's data for a fresh start or resumes the paused
     * run after a restore. Only after that does it add this activity as the manager's listener.
     */
    private fun resetCheck(resetData: Boolean) {
        checkFinished = false
        // checkNotNull throws if the calling thread has no looper. onCheckFinished posts to this
        // handler, so resetCheck must run before the manager can report completion.
        handler = Handler(checkNotNull(Looper.myLooper()))
        registerScreenReceiver()
        registerAppSwitchObserver()
        if (resetData) {
            checkCategoryManager.reset()
        } else {
            checkCategoryManager.resumeCheck()
        }
        checkCategoryManager.addCategoryUpdateListener(this)
        checkCategoryManager.addCheckFinishedListener(this)
        checkCategoryManager.addDataInitFinishedListener(this)
    }

    /**
     * This is called in onCreate and again in every onResume, keeping the screen awake while the
     * check window is visible.
     */
    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Screen off, screen on and user present arrive only through this runtime registration. The
     * flag set below lets unregisterScreenReceiver know whether the receiver needs removing.
     */
    private fun registerScreenReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(screenReceiver, intentFilter)
        screenReceiverRegistered = true
    }

    /**
     * Reports foreground only when the recorded front app equals the app's own package name. An
     * empty string or any other name reports background.
     */
    fun updateCheckCategoryState() {
        CheckCategoryManager.getInstance(ContextUtils.getContext()).setAppBackground(
            !TextUtils.equals(currentFrontApp, "com.oplus.postmanservice")
        )
    }

    /**
     * On devices whose fold state cannot change and that are not tablets, the smaller of width and
     * height in dp drives the padding, so rotation keeps it the same; for example, 800 by 360 dp
     * uses 360. Elsewhere the current width is used. The same side padding goes on the fragment
     * container and on the progress bar margins.
     */
    fun updateContentPadding() {
        val newWidth: Int = if (!FoldScreenUtil.isSupportChanged(this) && !JudgeUtils.isTablet()) {
            min(
                resources.configuration.screenWidthDp,
                resources.configuration.screenHeightDp
            )
        } else {
            resources.configuration.screenWidthDp
        }

        Log.d(
            TAG, "newWidth = " + newWidth + " screenWidthDp = "
                    + resources.configuration.screenWidthDp + " screenHeightDp = "
                    + resources.configuration.screenHeightDp
        )
        val padding: Int = ResponsiveUiUtil.getContentStartPadding(this, newWidth, false)
        viewBinding.checkFragment.setPadding(padding, layoutHeightOffset, padding, 0)
        val layoutParams =
            viewBinding.checkProgress.layoutParams as AppBarLayout.LayoutParams
        layoutParams.setMargins(padding, 0, padding, 0)
        viewBinding.checkProgress.layoutParams = layoutParams
    }

    @SuppressLint("WrongConstant")
    fun updateWindowHeight() {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val windowHeight = wm.currentWindowMetrics.bounds.height()
        DisplayUtil.minWidth = windowHeight
    }

    /**
     * The listener runs whenever the app bar height is reported. Below 50 the top offset is fixed
     * at 250; otherwise it is the height minus twice the progress bar's top margin plus its
     * measured height. For example, a height of 300, a margin of 10 and a bar of 20 give 300 - 60
     * = 240. The padding is then refreshed and the offset copied into DisplayUtil.baseWidth.
     */
    fun setupAppBar() {
        AppBarUtil.observeAppBarHeight(
            this,
            object : AppBarUtil.OnOffsetListener {
                override fun onOffset(height: Int) {
                    val layoutParams =
                        viewBinding.checkProgress.layoutParams as AppBarLayout.LayoutParams
                    val contentSpace =
                        layoutParams.topMargin + viewBinding.checkProgress.measuredHeight
                    Log.i(TAG, "appbar height: $height " + contentSpace)
                    if (height < 50) {
                        layoutHeightOffset = 250
                    } else {
                        layoutHeightOffset = height - contentSpace * 2
                    }
                    updateContentPadding()
                    DisplayUtil.baseWidth = layoutHeightOffset
                }
            })
        updateWindowHeight()
        // baseHeight is set only here, once per creation, and is not refreshed on later
        // configuration changes.
        DisplayUtil.baseHeight = getNavigationBarHeight()
    }

    override fun onDataInitFinished() {
        onCheckStateChanged()
    }

    /**
     * Each call replaces whatever fragment is in the container with a new DetectFragment.
     * commitAllowingStateLoss lets the replace go through even if the callback arrives after the
     * state was saved.
     */
    private fun showDetectFragment() {
        viewBinding.checkFragment.visibility = View.VISIBLE
        if (!checkFinished) {
            val fragment: DetectFragment = DetectFragment()
            val fm: FragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.replace(R.id.check_fragment, fragment)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * A null event returns false at once and never reaches the view hierarchy.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        if (ev.action == MotionEvent.ACTION_UP) {
            lastTouchTime = System.currentTimeMillis()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The dialog's context wrapper returns PluginResourceContext for configuration contexts, so
     * the bottom dialog resolves resources through this activity. The title names the app, and a
     * row is added only for permissions that have both texts. Cancel starts the check without
     * permissions and confirm starts it normally; both dismiss the dialog.
     */
    private fun showPermissionDialog(specialPermissions: List<String?>) {
        val cdb: COUIAlertDialogBuilder = COUIAlertDialogBuilder(object : ContextWrapper(this) {
            override fun createConfigurationContext(overrideConfiguration: Configuration):
                    Context? {
                return PluginResourceContext(this@DetectActivity, overrideConfiguration)
            }
        }, com.support.dialog.R.style.COUIAlertDialog_Bottom)
        val view: View = LayoutInflater.from(this)
            .inflate(R.layout.google_permission_content_layout, null)
        val parent: LinearLayout = view.findViewById<LinearLayout>(R.id.google_content_layout)!!
        val title: TextView = view.findViewById<TextView>(R.id.tv_permission_dialog_title)!!
        val cancel: TextView = view.findViewById<TextView>(R.id.tv_cancel)!!
        val ok: COUIButton = view.findViewById<COUIButton>(R.id.permission_dialog_confirm)!!
        title.setText(
            getString(
                R.string.google_permission_explain_subtitle_multi,
                getString(com.oplus.postmanservice.detectrepair.common.R.string.app_name)
            )
        )
        for (permission: String? in specialPermissions) {
            val explain: String? = getPermissionExplain(permission)
            val explainMulti: String? = getPermissionExplainMulti(permission)
            if (!TextUtils.isEmpty(explain) && !TextUtils.isEmpty(explainMulti)) {
                val resultView: PermissionResultView = PermissionResultView(this)
                resultView.setName(explain)
                resultView.setPurpose(explainMulti)
                parent.addView(resultView)
            }
        }
        // Because the dialog cannot be cancelled, one of the two buttons must be pressed, and each
        // of them starts the check.
        cdb.setCancelable(false)
        cdb.setView(view)
        permissionDialog = cdb.show()
        cancel.setOnClickListener(View.OnClickListener { v: View? ->
            permissionDialog?.dismiss()
            CheckCategoryManager.getInstance(ContextUtils.getContext())
                .startCheckWithoutPermissions()
        })
        ok.setOnClickListener(View.OnClickListener { v: View? ->
            CheckCategoryManager.getInstance(ContextUtils.getContext()).startCheck()
            permissionDialog?.dismiss()
        })
        // Every dismissal resets the showing flag and empties the saved list, so a later save will
        // not reopen the dialog.
        permissionDialog?.setOnDismissListener(DialogInterface.OnDismissListener { d: DialogInterface? ->
            Log.v(TAG, "permission declare dismiss")
            permissionDialogShowing = false
            needRequestPermissions.clear()
        })
        permissionDialogShowing = true
        // The given list becomes the saved list; the cast requires the caller to pass an
        // ArrayList.
        needRequestPermissions = specialPermissions as ArrayList<String>
    }

    override fun onCategoryChanged() {
    }

    /**
     * The screen receiver and app-switch observer are removed right away. The finish is posted to
     * the handler: 200 ms later for self diagnosis, and with no delay otherwise. Either way,
     * markCheckFinished runs after the current callback returns.
     */
    override fun onCheckFinished() {
        unregisterScreenReceiver()
        val delay: Long = if (DetectFilter.getCurrentDetectType() ===
            DetectTypeEnum.SELF_DIAGNOSIS
        ) {
            200L
        } else {
            0L
        }
        handler.postDelayed(Runnable { markCheckFinished() }, delay)
    }

    /**
     * A fast repeat on the home id returns without opening a dialog. The run stays paused while
     * the dialog is open. Back, an outside tap or the continue button resumes it. The exit button
     * stops the run, cancels the detect with code "903", resets idle status, stops DetectService
     * and removes the task.
     */
    private fun showExitDialog() {
        if (ButtonClickUtils.isFastDoubleClick(android.R.id.home)) {
            return
        }
        checkCategoryManager.pauseCheck()
        val cadb: COUIAlertDialogBuilder =
            COUIAlertDialogBuilder(this, com.support.dialog.R.style.COUIAlertDialog_Bottom)
        cadb.setTitle(
            com.oplus.postmanservice.detectrepair.common.R.string.exit_check_diaglog_title
        )
        cadb.setMessage(
            com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_message
        )
        cadb.setNeutralButton(
            com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_btn_exit
        ) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            checkCategoryManager.requestStopCheck()
            ForegroundDetectManager.getInstance().cancelDetect("903")
            DetectFilter.resetIdleStatus()
            stopDetectService()
            finishAndRemoveTask()
        }
        cadb.setCancelable(true)
        cadb.setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface? ->
            checkCategoryManager.resumeCheck()
        })
        cadb.setNegativeButton(
            com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_btn_continue
        ) { dialog: DialogInterface, which: Int -> checkCategoryManager.resumeCheck() }
        exitDialog = cadb.create()
        exitDialog!!.show()
        cadb.d0()
        // The continue button is recoloured with the theme's primary colour only after show,
        // because an AlertDialog creates its buttons during show.
        val negativeButton =
            exitDialog!!.findViewById<View?>(android.R.id.button2) as Button?
        if (negativeButton != null) {
            negativeButton.setTextColor(
                PluginThemeUtils.getCouiColorPrimary(this, com.support.appcompat.R.attr.couiColorPrimary)
            )
        }
    }

    /**
     * Marking the run finished first means onBackPressed and onOptionsItemSelected stop showing
     * the exit dialog if they fire before the task is gone.
     */
    private fun markCheckFinished() {
        checkFinished = true
        finishTask()
    }

    private fun startDetectService() {
        val intent = Intent()
        intent.setClass(this, DetectService::class.java)
        startService(intent)
    }

    /**
     * With no pending items, the detect is finished and the activity closes without starting a
     * run. Otherwise any earlier service and run are stopped before resetCheck(true) clears the
     * data and DetectService starts, so a new launch does not continue an old run.
     */
    private fun startDetectIfNeeded() {
        if (ForegroundDetectManager.getInstance().getPendingDetectItems().isEmpty()) {
            Log.e(TAG, "detectItems is empty")
            ForegroundDetectManager.getInstance().finishDetect()
            finish()
            return
        }
        stopDetectService()
        checkCategoryManager.requestStopCheck()
        resetCheck(true)
        startDetectService()
    }

    /**
     * This path opens the exit dialog even after the run has finished, unlike onBackPressed.
     */
    override fun customBackPressedCallBack() {
        showExitDialog()
    }

    private fun stopDetectService() {
        val intent = Intent()
        intent.setClass(this, DetectService::class.java)
        stopService(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than the exit code is only logged.
        Log.d(TAG, "request code : $requestCode result code $resultCode")
        // This result code tears the run down the same way as the exit dialog's exit button, then
        // finishes.
        if (resultCode == Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT) {
            ForegroundDetectManager.getInstance().cancelDetect("903")
            DetectFilter.resetIdleStatus()
            checkCategoryManager.requestStopCheck()
            stopDetectService()
            finish()
        }
    }

    /**
     * Before completion, back opens the exit dialog; after completion, the default back handling
     * closes the activity.
     */
    override fun onBackPressed() {
        if (checkFinished) {
            super.onBackPressed()
        } else {
            showExitDialog()
        }
    }

    /**
     * Reapplies insets, then recomputes the window height and the content padding for the new
     * screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        WindowInsetsUtil.applyWindowInsets(viewBinding.root)
        updateWindowHeight()
        updateContentPadding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // Theme overlays are applied before the layout is inflated, so the inflated views pick up
        // the overlaid attributes.
        COUIThemeOverlay.h().a(this)
        PluginThemeUtils.applyThemeOverlays(this)
        viewBinding = ActivityForegoundMainLayoutBinding.inflate(
            layoutInflater
        )
        window.navigationBarColor = COUIContextUtil.a(
            this, com.support.appcompat.R.attr.couiColorBackground
        )
        setContentView(viewBinding.root)
        setTitle(com.oplus.postmanservice.common.R.string.healthcheck_title_name)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        WindowUtil.init(this)

        keepScreenOn()
        // setupAppBar needs the content view set, because its listener reads the progress bar's
        // layout params and measured height.
        setupAppBar()

        val progressDrawable: Drawable = viewBinding.checkProgress.getProgressDrawable()
        val tintProgressDrawable: Drawable = COUITintUtil.tintDrawable(
            progressDrawable, PluginThemeUtils.getCouiColorPrimary(
                this, com.support.appcompat.R.attr.couiColorPrimary
            )
        )
        viewBinding.checkProgress.setProgressDrawable(tintProgressDrawable)

        // The manager is a single instance per application context and also observes this
        // activity's lifecycle.
        checkCategoryManager = CheckCategoryManager.getInstance(
            applicationContext
        ).also { lifecycle.addObserver(it) }

        PermissionNoticeUtils.getInstance().init(this)
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            permissionDialogShowing = savedInstanceState.getBoolean("is_permission_dialog_showing")
            if (permissionDialogShowing) {
                // 权限声明弹窗仍然需要展示，重新拉起
                needRequestPermissions =
                    savedInstanceState.getStringArrayList("need_request_permissions")!!
                if (!needRequestPermissions.isEmpty()) {
                    showPermissionDialog(needRequestPermissions)
                }
            }
            checkFinished = savedInstanceState.getBoolean("check_finished")
            // The enum ordinal saved earlier is mapped back to the detect type.
            val detectType = savedInstanceState.getInt("detect_type")
            if (!checkFinished) {
                // 检测未完成时恢复检测类型
                DetectFilter.setDetectStatus(DetectTypeEnum.from(detectType))
            }
            // A restored finished run closes its task here. An unfinished one shows the fragment
            // before resetCheck(false) resumes the manager and registers the listeners again.
            onCheckStateChanged()
            resetCheck(false)
        } else {
            // 首次创建，检测界面
            startDetectIfNeeded()
        }
        checkCategoryManager.addActivityRelaunchListener(ActivityLifeCycleObserver.observer)
        WindowInsetsUtil.applyWindowInsets(viewBinding.root)
    }

    /**
     * Unless the type is idle diagnosis or the activity is only being recreated for a
     * configuration change, the detect is cancelled with code "903" and idle status is reset. The
     * listeners added in resetCheck are then removed. unregisterScreenReceiver skips the receiver
     * if onCheckFinished already removed it, but it still unregisters the app-switch observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        if (DetectFilter.getCurrentDetectType() !== DetectTypeEnum.IDLE_DIAGNOSIS &&
            !isChangingConfigurations
        ) {
            ForegroundDetectManager.getInstance().cancelDetect("903")
            DetectFilter.resetIdleStatus()
        }
        permissionDialog?.dismiss()
        checkCategoryManager.cancelDelayedStop()

        checkCategoryManager.removeCategoryUpdateListener(this)
        checkCategoryManager.removeDataInitFinishedListener(this)
        checkCategoryManager.removeCheckFinishedListener(this)
        PermissionNoticeUtils.getInstance().unRegister()
        unregisterScreenReceiver()
    }

    /**
     * The new intent is handed to the manager; the activity keeps none of it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkCategoryManager.onNewIntent(intent)
    }

    /**
     * Home behaves like back: it finishes directly after completion and opens the exit dialog
     * before completion. In both cases the event is consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (checkFinished) {
                finish()
            } else {
                showExitDialog()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The progress animation pauses while the activity is not resumed and continues in onResume.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        viewBinding.checkProgress.pause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any denied result reports false for the request code; true is reported only when every
        // result is granted. An empty result array changes nothing.
        for (grantResult: Int in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                PermissionListenerUtils.getInstance().setPermissionListener(requestCode, false)
                return
            }
        }
        if (grantResults.isNotEmpty()) {
            PermissionListenerUtils.getInstance().setPermissionListener(requestCode, true)
        }
    }

    /**
     * Foreground is reported on every resume. onStop reports background only when
     * Utils.isAppForeground() returns false.
     */
    override fun onResume() {
        super.onResume()
        keepScreenOn()
        CheckCategoryManager.getInstance(applicationContext).setAppBackground(false)
        viewBinding.checkProgress.resume()
    }

    /**
     * activityConfig is marked active whenever the run has not finished. The detect type is saved
     * as the enum ordinal, which onCreate maps back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i(TAG, "onSaveInstanceState")
        activityConfig.setActive(!checkFinished)
        outState.putBoolean("check_finished", checkFinished)
        outState.putBoolean("is_permission_dialog_showing", permissionDialogShowing)
        outState.putStringArrayList("need_request_permissions", needRequestPermissions)
        outState.putInt("detect_type", DetectFilter.getCurrentDetectType().ordinal)
    }

    override fun onStop() {
        super.onStop()
        if (!Utils.isAppForeground()) {
            CheckCategoryManager.getInstance(applicationContext).setAppBackground(true)
        }
    }

    /**
     * Receives the permissions that need a declaration through IPermissionNotice. The request code
     * is not used here.
     */
    override fun permissionDeclare(specialPermissions: List<String?>, requestCode: Int) {
        showPermissionDialog(specialPermissions)
    }

    /**
     * Forwards the request to the platform; the result returns in onRequestPermissionsResult with
     * the same code. A null array throws.
     */
    override fun permissionNotice(permissions: Array<out String>?, requestCode: Int) {
        requestPermissions(permissions!!, requestCode)
    }

    /**
     * The app-switch observer is unregistered on every call, while the receiver is unregistered
     * only when the flag shows it is registered.
     */
    private fun unregisterScreenReceiver() {
        if (screenReceiverRegistered) {
            unregisterReceiver(screenReceiver)
            screenReceiverRegistered = false
        }
        unregisterAppSwitchObserver()
    }

    /**
     * When the manager has no current item, it is told to skip ahead.
     */
    fun onCategoryUpdated() {
        val item = checkCategoryManager.getCurrentCheckItem()
        if (item == null) {
            checkCategoryManager.skipCheck()
        }
    }

    /**
     * This also returns true before any run has started, because checkFinished starts as false.
     */
    fun isCheckRunning(): Boolean {
        return !checkFinished
    }

    companion object {
        /**
         * This value is shared by all instances. It starts as the app's own package name, so the
         * app counts as in front until the first app-switch event.
         */
        private var currentFrontApp = "com.oplus.postmanservice"

        /**
         * Does nothing during idle diagnosis. The given context only names the component; the
         * activity is started through ContextUtils.getContext(), which needs NEW_TASK when the
         * context is not an activity.
         */
        fun startDetectActivity(context: Context) {
            val type = DetectFilter.getCurrentDetectType()
            Log.d("DetectActivity", "Current detect type is: $type")
            if (type === DetectTypeEnum.IDLE_DIAGNOSIS) {
                return
            }
            val intent = Intent()
            intent.setClass(context, DetectActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextUtils.getContext().startActivity(intent)
        }
    }
}

/*
 * Main screen of the self-service health check, which shows its content only after the user has
 * accepted a statement dialog; the acceptance is remembered in shared preferences. Once accepted,
 * the screen imports records on a background thread, registers update observers and starts an
 * update check. It then builds its content: remote config, a menu request, deep-link parsing and
 * the category fragment. A deep link carrying idType and ids puts the shared view model into
 * atomic-detection mode, which can close the activity and hide the options menu. An update found
 * by either observer puts a red dot on the settings menu item, and the saved instance state
 * records whether atomic detection was active so a recreated instance knows it was rebuilt.
 */
package com.oplus.postmanservice.self.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.statement.COUIStatementClickableSpan
import com.garberex.appcompat.statement.COUIUserStatementDialog
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.postman.networkconfig.RemoteConfigManager
import com.oplus.postmanservice.baseview.activity.BaseActivity
import com.oplus.postmanservice.baseview.utils.AppBarUtil
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.ButtonClickUtils
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.IntentUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.self.R
import com.oplus.postmanservice.self.SettingsActivity
import com.oplus.postmanservice.self.bean.AcAccount
import com.oplus.postmanservice.self.data.record.RecordImport
import com.oplus.postmanservice.self.request.SelfServiceRequest
import com.oplus.postmanservice.self.request.menu.MenuBean
import com.oplus.postmanservice.self.ui.select.MarkCategoryFragment
import com.oplus.postmanservice.self.ui.select.MarkCategoryViewModel
import com.oplus.postmanservice.self.util.SettingUtils
import com.oplus.postmanservice.updater.UpdateListenerAdapter
import com.oplus.postmanservice.updater.UpdateManager
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager

class SelfServiceMainActivity : BaseActivity() {

    /**
     * Searched in onOptionsItemSelected by comparing each entry's id hash code with the clicked
     * item id; while it is empty, non-settings items go straight to the superclass.
     */
    private val menuList: MutableList<MenuBean> = mutableListOf()
    /**
     * Created in onCreate through ViewModelProvider(this), so it is scoped to this activity and
     * survives configuration changes; null until onCreate runs.
     */
    private var viewModel: MarkCategoryViewModel? = null
    /**
     * True when this instance was restored from a saved state in which atomic detection info was
     * set; when the view model asks to close, the package process is then also stopped.
     */
    private var isAtomicDetectRebuild = false
    /**
     * Set once the atomic item is reported unsupported; onPrepareOptionsMenu then returns false so
     * the menu is not shown.
     */
    private var isNotShowMenu = false

    /**
     * 用户协议是否已同意
     */
    var isUserAgreementAllowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle (first launch) or a missing key both give false.
        isAtomicDetectRebuild = savedInstanceState?.getBoolean(KEY_ATOMIC_DETECT_REBUILD) == true
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        COUIThemeOverlay.i().b(this)
        setContentView(R.layout.activity_self_service)
        setTitle(com.oplus.postmanservice.common.R.string.healthcheck_title_name)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        // The container's top padding tracks the app bar inset height, so the fragment content
        // starts below the bar and follows later height changes.
        AppBarUtil.observeAppBarHeight(this) { insetHeight ->
            findViewById<RelativeLayout>(R.id.self_main_container).setPadding(0, insetHeight, 0, 0)
        }

        // A missing "from" extra is reported as an empty string.
        val from = intent?.getStringExtra("from") ?: ""
        EventReporter.report(
            this,
            "event_enter_self_main",
            mapOf("from" to from)
        )

        // The same extra is read again and reported under the self-check start event.
        val from_s = intent?.getStringExtra("from") ?: ""
        EventReporter.report(this, "self_check_start_from", mapOf("from" to from_s))
        // Runs on every creation before any content is built; onDestroy is where finishDelay is
        // requested on the same object.
        SelfServiceRequest.cancelFinish()
        viewModel = ViewModelProvider(this)[MarkCategoryViewModel::class.java]

        // Decides which path initialises the screen: now, or later from the dialog's agree button,
        // which runs the same four steps.
        isUserAgreementAllowed = checkUserAgreement()
        if (isUserAgreementAllowed) {
            importRecorder()
            initAppCenterUpdate()
            UpdateManager.getInstance().checkUpdate(SauAdapter(), true, false, false)
            initMainContent()
        } else {
            showUserAgreement(this)
        }
        // Posted so the bottom padding is applied after the content view is attached and laid out.
        findViewById<View>(android.R.id.content)?.let { contentView ->
            contentView.post {
                contentView.setPadding(
                    0, 0, 0, ScreenUtil.getActivityButtonPadding(
                        this@SelfServiceMainActivity
                    )
                )
            }
        }
    }


    /**
     * Defaults to false, so the statement dialog appears until the user has agreed once.
     */
    private fun checkUserAgreement(): Boolean {
        return SharedPrefsUtils.getBoolean(IS_USER_AGREEMENT_ALLOWED, false)
    }

    fun importRecorder() {
        // The import runs on a pool thread, off the main thread, with this activity as its
        // argument.
        TaskThreadPoolUtils.getInstance().execute { RecordImport().import(this) }
    }

    fun initAppCenterUpdate() {
        // Observers use the activity as lifecycle owner; a non-null dto opens the update dialog
        // with its version name and size.
        viewModel?.updateFound?.observe(this) { dto ->
            if (dto != null) {
                val provider = AppCenterUpdateManager.getInstance()
                provider.showUpdateDialog(
                    this, dto.verName, dto.size
                ) { pressType: String ->
                    if ("dialog-dismiss" == pressType) {
                        // Clearing the value on dismiss means an observer attached after a
                        // configuration change receives null, which the null check ignores, so the
                        // dialog is not shown again.
                        viewModel?.updateFound?.postValue(null)
                    }
                }
                hasUpdate = true
                // onCreateOptionsMenu also calls this, covering an update that arrives before the
                // menu is inflated.
                showRedDotOnMenu()
            }
        }

        // Any emission counts as an earlier-found update: red dot only, no dialog.
        viewModel?.updateFoundBefore?.observe(this) {
            hasUpdate = true
            showRedDotOnMenu()
        }
    }

    private fun initDeepLinkParas() {
        // Runs only when the launching intent has a data URI; with no URI, setAtomicDetectInfo is
        // not called at all.
        intent.data?.let { uri ->
            val atomicIdType = uri.getQueryParameter("idType")
            val atomicIds = uri.getQueryParameter("ids")
            // Either query value may be null here and is reported as is.
            EventReporter.report(
                this@SelfServiceMainActivity,
                "event_enter_self_main",
                mapOf("idType" to atomicIdType, "ids" to atomicIds)
            )
            if (atomicIdType != null && atomicIds != null) {
                // Both parameters present switches the view model into atomic-detection mode.
                viewModel?.setAtomicDetectInfo(true, atomicIdType, atomicIds)
                viewModel?.needCloseActivity?.observe(this) {
                    // The activity closes only while atomic detection info is still set; after a
                    // rebuild the own package is stopped as well.
                    if (viewModel?.atomicDetectInfo!!.value != null) {
                        this@SelfServiceMainActivity.finish()
                        if (isAtomicDetectRebuild) {
                            Log.d(TAG, "after rebuild, force Stop atomic Dianostic Process")
                            CommonUtils.stopPackageInner(packageName)
                        }
                    }
                }
                // 原子检测项不支持时隐藏右上角配置按钮
                viewModel?.isAtomicItemUnsupported?.observe(this) { unSupported ->
                    if (unSupported!!) {
                        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again,
                        // which now sees the flag.
                        isNotShowMenu = true
                        invalidateOptionsMenu()
                    }
                }
            } else {
                // A URI missing either parameter selects non-atomic mode with empty strings.
                viewModel?.setAtomicDetectInfo(false, "", "")
            }
        }
    }

    private fun initFragment() {
        // After recreation the FragmentManager may already hold the restored fragment; reusing it
        // avoids putting a second instance in the container.
        var tagetHost = supportFragmentManager.findFragmentById(R.id.self_main_container)
        if (tagetHost is MarkCategoryFragment) {
            Log.i(TAG, "initFragment:reuse fragment")
        } else {
            Log.i(TAG, "initFragment:new fragment")
            tagetHost = MarkCategoryFragment()
        }
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.self_main_container, tagetHost)
            commit()
        }
    }

    fun initMainContent() {
        RemoteConfigManager.getInstance().init()
        SettingUtils.getInstance().requestMenu()

        // Deep-link parameters are placed in the view model before the fragment transaction is
        // committed.
        initDeepLinkParas()
        initFragment()
        AcAccount.initAccount(applicationContext)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Re-applies the red dot in case an update was found before the menu existed.
        menuInflater.inflate(R.menu.action_menu_settings, menu)
        showRedDotOnMenu()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        val detectType = DetectFilter.getCurrentDetectType()
        Log.i(TAG, "onDestroy: " + ActivityUtils.fullActivityStack)
        // Every detect type except FIELD_DIAGNOSIS schedules a delayed stop of this package when
        // the activity is destroyed.
        if (detectType != DetectTypeEnum.FIELD_DIAGNOSIS) {
            Log.w(TAG, "stop package")
            SelfServiceRequest.finishDelay(packageName)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The settings item opens SettingsActivity; any other item is matched against menuList and
        // only the first match is launched.
        if (id == R.id.menu_settings) {
            val intent = Intent()
            intent.setClass(this, SettingsActivity::class.java)
            startActivity(intent)
            return super.onOptionsItemSelected(item)
        } else {
            if (menuList.isEmpty()) {
                return super.onOptionsItemSelected(item)
            }
            for (menu in menuList) {
                if (id == menu.id.hashCode()) {
                    launch(menu)
                    break
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the menu from being displayed.
        if (isNotShowMenu) {
            return false
        } else {
            return super.onPrepareOptionsMenu(menu)
        }
    }

    private fun launch(menu: MenuBean) {
        // The intent is limited to the listed package; TYPE_ACTIVITY starts an activity and any
        // other action type starts a service.
        val intent = Intent(menu.action)
        intent.setPackage("com.oplus.postmanservice")
        try {
            if (menu.actionType == TYPE_ACTIVITY) {
                startActivity(intent)
            } else {
                startService(intent)
            }
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "start activity failed")
        } catch (e: SecurityException) {
            Log.e(TAG, "start service failed")
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume: $viewModel")
        val detectType = DetectFilter.getCurrentDetectType()
        // In FIELD_DIAGNOSIS mode the show-when-locked setting is left as it is; every other mode
        // turns it off.
        if (detectType != DetectTypeEnum.FIELD_DIAGNOSIS) {
            setShowWhenLocked(false)
        }
    }


    private fun showUserAgreement(activity: Context) {
        // The full mask is shown behind the dialog, and touches outside do not dismiss it, so the
        // screen stays blocked until the user chooses.
        val mask = findViewById<View>(R.id.permission_full_mask)
        mask?.visibility = View.VISIBLE
        val statement = COUIUserStatementDialog(this)
        statement.setCanceledOnTouchOutside(false)
        statement.setLogoDrawable(
            AppCompatResources.getDrawable(
                this, com.oplus.postmanservice.common.R.drawable.ic_healthcheck
            )
        )

        statement.setAppName(getString(com.oplus.postmanservice.common.R.string.healthcheck_title_name))
        statement.setTitleText(getString(R.string.panel_google_tag))

        statement.setExitButtonText(getString(R.string.disagree))
        statement.setBottomButtonText(getString(R.string.remote_panel_permission_agree))

        setAgreementContent(activity, statement, mask)
        // 监听返回键
        val backCallback: OnBackInvokedCallback = object : OnBackInvokedCallback {
            override fun onBackInvoked() {
                if (statement.isShowing) {
                    this@SelfServiceMainActivity.finish()
                    statement.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(this)
                }
            }
        }
        // Above VANILLA_ICE_CREAM, back is handled through the dialog's OnBackInvokedDispatcher;
        // older versions use a key listener instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            statement.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback
            )
        } else {
            statement.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                if (keyCode == KeyEvent.KEYCODE_BACK && statement.isShowing) {
                    this@SelfServiceMainActivity.finish()
                }
                // Returning false leaves the back key to the dialog's normal handling after
                // finish() is requested.
                false
            }
        }

        statement.setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
            // 点击同意
            override fun onBottomButtonClick() {
                // Persisting first means the next launch skips the dialog; the callback is
                // unregistered so a later back press does not finish the activity.
                SharedPrefsUtils.put(IS_USER_AGREEMENT_ALLOWED, true)
                mask?.visibility = View.GONE
                statement.dismiss()
                statement.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback)
                isUserAgreementAllowed = true
                // The same setup as onCreate's agreed path, with the update steps run before the
                // record import.
                initAppCenterUpdate()
                UpdateManager.getInstance().checkUpdate(SauAdapter(), true, false, false)
                importRecorder()
                initMainContent()
            }

            // 点击不同意
            override fun onExitButtonClick() {
                this@SelfServiceMainActivity.finish()
            }
        })
        statement.show()
    }

    private fun setAgreementContent(
        activity: Context,
        statement: COUIUserStatementDialog,
        mask: View?
    ) {
        val protocol: String
        val content: String
        // Export builds and domestic builds use different protocol names, and each picks a tablet
        // or phone description, giving four content texts.
        if (JudgeUtils.isExpVersion()) {
            protocol = getString(R.string.privacy_policy)
            content = if (JudgeUtils.isTablet()) {
                getString(R.string.panel_google_permission_tablet_exp_description_new)
            } else {
                getString(R.string.panel_google_permission_s_description_new)
            }
        } else {
            protocol = getString(R.string.privacy_os13_policy)
            content = if (JudgeUtils.isTablet()) {
                getString(R.string.panel_permission_domestic_description_table)
            } else {
                getString(R.string.panel_permission_domestic_description_new)
            }
        }
        //设置协议文本内容
        statement.setStatement(content + "\n")
        // The protocol name is put into the privacy_check format and only that substring becomes
        // clickable; for example, protocol "X" found at index 5 gives a span over 5 to 6. If it is
        // not found (-1), no protocol text is set.
        val text = getString(R.string.privacy_check, protocol)
        val start = text.indexOf(protocol)
        if (start >=0) {
            val tvStatementText = SpannableString(text)
            tvStatementText.setSpan(object : COUIStatementClickableSpan(activity) {
                override fun onClick(view: View) {
                    super.onClick(view)
                    if (ButtonClickUtils.isFastDoubleClick(view.id)) {
                        //防连点
                        return
                    }
                    // Opens the statement page and hides the mask, while the dialog itself stays
                    // open.
                    jumpToStatement(this@SelfServiceMainActivity)
                    mask?.visibility = View.GONE
                }
            }, start, start + protocol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            statement.setProtocolText(tvStatementText)
        }
    }

    /**
     * Set to true by either update observer and never reset in this class.
     */
    private var hasUpdate = false

    private fun showRedDotOnMenu() {
        Log.d(TAG, "There has been an update,show red dot on menu.")
        if (hasUpdate) {
            val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
            // The toolbar may not be found, in which case nothing is marked.
            toolbar?.setRedDot(R.id.menu_settings, 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate as isAtomicDetectRebuild, so a recreated instance knows atomic
        // detection was already running.
        outState.putBoolean(KEY_ATOMIC_DETECT_REBUILD, viewModel?.atomicDetectInfo!!.value != null)
    }

    /**
     * Has no overrides of its own; passed to every checkUpdate call as the listener.
     */
    class SauAdapter : UpdateListenerAdapter()

    companion object {
        /**
         * Preference key for the agreement flag, read by checkUserAgreement and written by the
         * agree button.
         */
        private const val IS_USER_AGREEMENT_ALLOWED = "is_all_agreement"
        /**
         * Action type that launch() starts as an activity; every other value starts a service.
         */
        private const val TYPE_ACTIVITY = 1
        private const val KEY_ATOMIC_DETECT_REBUILD = "atomic_detect_rebuild"

        const val ACTION_STATEMENTPAGE_OPLUS =
            "com.oplus.bootreg.activity.statementpage"
        const val ACTION_STATEMENTPAGE = "com.coloros.bootreg.activity.statementpage"
        const val PACKAGENAME_STATEMENTPAGE = "com.coloros.bootreg"

        @JvmStatic
        fun jumpToStatement(context: Context) {
            var intent = Intent(ACTION_STATEMENTPAGE)
            var packageName = IntentUtils.getIntentPackage(
                context,
                intent,
                arrayOf(PACKAGENAME_STATEMENTPAGE)
            )
            if (packageName == null) {
                intent = Intent(ACTION_STATEMENTPAGE_OPLUS)
                packageName = IntentUtils.getIntentPackage(
                    context,
                    intent,
                    arrayOf(PACKAGENAME_STATEMENTPAGE)
                )
            }
            if (packageName != null) {
                intent.setPackage(packageName)
            }
            intent.putExtra("statement_intent_flag", 2)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e("SelfServiceMainActivity", "jumpToStatement error: ", e)
            }
        }
    }

}

/*
 * Gates a remote-diagnosis session behind a user-statement dialog, then takes a verification code
 * and moves to the diagnosis screen once the view model reports a successful connection. onCreate
 * wires everything: it shows the statement dialog, builds the clickable hotline prompt, and
 * observes the view model's result strings, which select among the connecting view, starting
 * diagnosis, and the error messages. A single page-status value, set by each dialog and connection
 * step, is saved with the instance state and used after recreation to reopen a hotline or
 * field-running dialog. The same value blocks back and home navigation while connecting. A
 * main-looper handler runs the delayed success and hide steps, and onDestroy clears it.
 */
package com.oplus.postmanservice.remotediagnosis.ui.verify

import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter
import com.garberex.appcompat.edittext.COUICodeInputView
import com.garberex.appcompat.statement.COUIFullPageStatement
import com.garberex.appcompat.statement.COUIUserStatementDialog
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.postmanservice.baseview.utils.AppBarUtil
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ButtonClickUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.databinding.ActivityRemoteVerifyBinding
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteActivity
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity
import com.oplus.postmanservice.remotediagnosis.updatenumber.TelConfigParse
import com.oplus.postmanservice.remotediagnosis.util.AppJumpUtils
import com.oplus.postmanservice.remotediagnosis.util.SystemUtils
import java.lang.ref.WeakReference

class RemoteVerifyActivity : BaseRemoteActivity() {

    companion object {
        private const val HIDE_DELAY = 500L
        private const val ONE_SIZE = 1
        private const val SUCCESS_DELAY = 500L

        /**
         * Page-status codes kept in mPageStatus and saved under "page_status"; 0 means no dialog
         * or connection step is active, and only the hotline and field-running codes cause a
         * dialog to be reopened on recreation.
         */
        private const val PAGE_SHOW_HOTLINE = 0x01
        private const val PAGE_SUCCESS = 0x02
        private const val PAGE_ERROR = 0x05
        private const val PAGE_SHOW_FIELD_RUNNING = 0x08
        private const val PAGE_CONNECTING = 0x09

        /**
         * Fallback hotline used by the prompt and the hotline dialog when the parsed telephone
         * list is empty.
         */
        private const val DEFAULT_NUMBER = "95018"
        /**
         * Bundle key for whether the statement dialog was up when state was saved; onCreate uses
         * it to choose between showing the dialog again and initializing remote config directly.
         */
        private const val USER_STATEMENT_SHOW = "user_statement_show"
    }

    private lateinit var mBinding: ActivityRemoteVerifyBinding
    /**
     * True from the moment the statement dialog is shown until the user agrees or disagrees.
     */
    private var mIsUserStatementShowing = false

    private val mViewModel: VerifyViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[VerifyViewModel::class.java]
    }

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Read once when the activity is constructed, so the prompt text and the hotline dialogs use
     * the same list for the whole life of this instance.
     */
    private var mTelList = TelConfigParse.getInstance().getTelList().toMutableList()

    /**
     * Click target on the hotline number in the prompt text; it holds the activity only weakly, so
     * a click that arrives after the activity is gone does nothing.
     */
    class PromptClickableSpan(activity: RemoteVerifyActivity) :
        ClickableSpan() {
        private val weakReference: WeakReference<RemoteVerifyActivity>

        override fun onClick(view: View) {
            val activity = weakReference.get()
            activity?.showHotLineDialog()
        }

        init {
            weakReference = WeakReference(activity)
        }
    }

    /**
     * Added over the same range as the click span so the number is drawn in color but without an
     * underline.
     */
    class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * jump to the user statement
     */
    class StatementClickableSpan(activity: RemoteVerifyActivity) :
        ClickableSpan() {
        private val weakReference: WeakReference<RemoteVerifyActivity>

        /**
         * Opens the statement page, ignoring a second click on the same view that arrives too
         * quickly.
         */
        override fun onClick(view: View) {
            val activity = weakReference.get()
            if (activity != null && !ButtonClickUtils.isFastDoubleClick(view.id)) {
                AppJumpUtils.jumpToStatement(activity)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            val activity = weakReference.get()
            if (activity != null) {
                ds.isUnderlineText = false
                // Colors the policy link with the theme's primary color attribute; if the activity
                // is gone, the default link style from the parent class is kept.
                ds.color = COUIContextUtil.a(activity, com.support.appcompat.R.attr.couiColorPrimary)
            }
        }

        init {
            weakReference = WeakReference(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtils.getStdID(this, null)
        COUIThemeOverlay.i().b(this)
        mBinding = ActivityRemoteVerifyBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        AppBarUtil.observeAppBarHeight(this) {
            mBinding.verifyRelativeLayout.setPadding(0, it, 0, 0)
        }
        initView()
        initPrompt()
        // The dialog is shown on a fresh start, and again after recreation if it was still open,
        // because the dialog itself is not restored.
        if (savedInstanceState == null || savedInstanceState.getBoolean(USER_STATEMENT_SHOW)) {
            checkPermission()
        }
        // Result strings drive the page: "connecting" shows the spinner, "connect_success" starts
        // diagnosis, and every other value is passed to networkError as a failure reason.
        mViewModel.getResultLiveData().observe(this) {
            Log.d(TAG, "onCreate: $it")
            if ("connecting" == it) {
                showConnecting()
            } else if ("connect_success" == it) {
                startDiagnosis()
            } else {
                networkError(it)
            }
        }
        mBinding.remoteVerifyInputView.setOnInputListener(object : COUICodeInputView.OnInputListener {
            override fun onInput() {
            }

            // Called with the full entered code; an empty code is ignored.
            override fun onSuccess(inPut: String) {
                if (!TextUtils.isEmpty(inPut)) {
                    reportStartConnect()
                    val detectTypeEnum = DetectFilter.getCurrentDetectType()
                    when (detectTypeEnum) {
                        // While a field or self diagnosis is already running, no verification is
                        // attempted and the user only gets the failure dialog.
                        DetectTypeEnum.FIELD_DIAGNOSIS, DetectTypeEnum.SELF_DIAGNOSIS -> {
                            showFieldRunningDialog()
                        }
                        else -> {
                            Log.d(TAG, "postmanStates = $detectTypeEnum")
                            // Clears any earlier error message before a new verification starts.
                            mBinding.remoteVerifyWrong.text = ""
                            mViewModel.verify(inPut)
                            if (currentFocus != null) {
                                val inputMethodManager: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                inputMethodManager.hideSoftInputFromWindow(
                                    currentFocus!!.windowToken, 0
                                )
                            }
                        }
                    }
                }
            }
        })
        // Runs after the listeners are attached, so a dialog reopened from saved state can already
        // react to clicks.
        handlePageStatus(savedInstanceState)
        initRemoteConfig(savedInstanceState)
    }

    private fun initRemoteConfig(savedInstanceState: Bundle?) {
        // Skipped on a fresh start or while the statement is pending, because in those cases
        // agreeing in the dialog calls initRemoteConfig itself; this avoids calling it twice.
        if (savedInstanceState == null || savedInstanceState.getBoolean(USER_STATEMENT_SHOW)) return
        mViewModel.initRemoteConfig()
    }

    private fun initView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    private fun checkPermission() {
        // The full mask hides the page behind the dialog until the user agrees; only agreeing
        // hides it again.
        mBinding.permissionFullMask.visibility = View.VISIBLE
        val dialog = COUIUserStatementDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        dialog.logoDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_remoteverify)
        dialog.setAppName(getString(R.string.remote_diagnosis))
        dialog.titleText = getString(R.string.panel_google_tag)
        dialog.exitButtonText = getString(R.string.disagree)
        dialog.bottomButtonText = getString(R.string.remote_panel_permission_agree)
        setAppStatement(dialog)
        // Closes the whole activity when back is pressed while the statement is showing, since
        // backing out counts as not agreeing.
        val customBackInvokedCallBack = object : OnBackInvokedCallback {
            override fun onBackInvoked() {
                if (dialog.isShowing) {
                    this@RemoteVerifyActivity.finish()
                    dialog.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(this)
                }
            }
        }
        dialog.setOnButtonClickListener(object : COUIFullPageStatement.OnButtonClickListener,
            COUIUserStatementDialog.OnButtonClickListener {
            override fun onExitButtonClick() {
                // Disagreeing stores a false agreement flag, unregisters the back callback, and
                // closes the activity.
                SharedPrefsUtils.put("remote_diagnosis_permission", "is_agree", false)
                mIsUserStatementShowing = false
                dialog.dismiss()
                dialog.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(
                    customBackInvokedCallBack)
                finish()
            }

            override fun onBottomButtonClick() {
                // Agreeing stores the flag, sends the "AGREE" credential only when the
                // user-experience toggle is on, then starts the dex update check and remote config
                // before uncovering the page.
                SharedPrefsUtils.put("remote_diagnosis_permission", "is_agree", true)
                if (JudgeUtils.isUserExperienceToggleOn(applicationContext)) {
                    mViewModel.userAuthorizationCredentials("AGREE")
                }
                mViewModel.checkDexUpdate()
                mViewModel.initRemoteConfig()
                mBinding.permissionFullMask.visibility = View.GONE
                mIsUserStatementShowing = false
                dialog.dismiss()
                dialog.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(
                    customBackInvokedCallBack)
            }
        })
        setCustomBackPressed(dialog, customBackInvokedCallBack)
        mIsUserStatementShowing = true
        dialog.show()
    }

    private fun setCustomBackPressed(
        colorBottomSheetDialog: COUIUserStatementDialog,
        callback: OnBackInvokedCallback,
    ) {
        // Above VANILLA_ICE_CREAM the back callback is registered; otherwise the back key is handled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            colorBottomSheetDialog.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
        } else {
            // The listener always returns false, so the dialog's own back handling still runs
            // after finish() is requested.
            colorBottomSheetDialog.setOnKeyListener { _, keyCode, _ ->
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return@setOnKeyListener false
                }
                if (colorBottomSheetDialog.isShowing) {
                    finish()
                    return@setOnKeyListener false
                }
                return@setOnKeyListener false
            }
        }
    }

    private fun setAppStatement(statement: COUIUserStatementDialog) {
        val appName = getString(R.string.act_personal_info_pro_policy)
        // The instruction text is formatted with the policy name; if the translated text does not
        // contain that name, it is set as plain text without a link.
        val statementText = getString(R.string.act_instructions_for_remote_diagnosis_users, appName)
        if (!statementText.contains(appName)) {
            Log.e(TAG, "wrong user agreement!")
            statement.setStatement(statementText)
            return
        }
        // make the policy text a clickable span
        val index = statementText.indexOf(appName)
        if (index >= 0 && appName.isNotEmpty()) {
            val string =
                SpannableString(statementText)
            // Only the policy name becomes clickable; for example, with the name at index 40 and
            // length 12, the span covers characters 40 to 51.
            string.setSpan(
                StatementClickableSpan(this), index, index + appName.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            statement.setStatement(string)
        } else {
            Log.e(TAG, "Error converting rich text, index value is less than zero")
            statement.setStatement(statementText)
        }
    }

    /**
     * 根据页面状态进行对应的处理
     */
    private fun handlePageStatus(savedInstanceState: Bundle?) {
        // A fresh start has nothing to restore and keeps the status value held in the base
        // activity.
        if (savedInstanceState == null) return
        mPageStatus = savedInstanceState.getInt("page_status", 0)
        Log.d(TAG, "handlePageStatus: $mPageStatus")
        // Only dialogs are reopened here; other saved codes are restored into mPageStatus without
        // changing the view.
        when (mPageStatus) {
            PAGE_SHOW_HOTLINE -> {
                showHotLineDialog()
            }
            PAGE_SHOW_FIELD_RUNNING -> {
                showFieldRunningDialog()
            }
        }
    }

    private fun initPrompt() {
        val promptTextView = findViewById<TextView>(R.id.remote_verify_prompt_sub)!!
        var prompt = getString(R.string.remote_prompt_get_verification_oplus)
        var phone: String
        var start: Int
        var end: Int
        // The phone number shown comes from a string resource on export builds, from the first
        // parsed entry otherwise, or from DEFAULT_NUMBER when no entries were parsed.
        if (JudgeUtils.isExpVersion()) {
            phone = getString(R.string.customer_service_hotline)
            // The number is put into the prompt's format placeholder, and its position is found
            // afterwards so the spans cover exactly the inserted digits.
            prompt.let { prompt = String.format(it, phone) }
            start = prompt.indexOf(phone)
            end = start + phone.length
        } else {
            if (mTelList.isNotEmpty() && mTelList.size >= ONE_SIZE) {
                phone = mTelList[0].tel
                prompt.let { prompt = String.format(it, phone) }
                start = prompt.indexOf(phone)
                end = start + phone.length
            } else {
                phone = DEFAULT_NUMBER
                prompt.let { prompt = String.format(it, phone) }
                start = prompt.indexOf(phone)
                end = start + phone.length
            }
        }
        val promptSpan = SpannableString(prompt)
        promptSpan.setSpan(PromptClickableSpan(this), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        promptSpan.setSpan(
            ForegroundColorSpan(this.getColor(R.color.primary_color)), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        promptSpan.setSpan(NoUnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight stops a tapped link from leaving a colored background.
        promptTextView.highlightColor = this.getColor(android.R.color.transparent)
        promptTextView.text = promptSpan
        // The prompt view is handed to the base activity's span view list.
        mSpanTextViews.add(promptTextView)
        // Without LinkMovementMethod, the click span would never receive touches.
        promptTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun startDiagnosis() {
        // Drops any pending hide or earlier success step, so only the latest success runs.
        mHandler.removeCallbacksAndMessages(null)
        // After SUCCESS_DELAY the status becomes PAGE_SUCCESS, the keyboard is closed and
        // diagnosis opens; hideConnecting then restores the code view HIDE_DELAY later, about 1000
        // ms after the success result.
        mHandler.postDelayed({
            mPageStatus = PAGE_SUCCESS
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            startActivity(Intent(this, RemoteDiagnosisActivity::class.java))
            hideConnecting()
        }, SUCCESS_DELAY)
    }

    private fun hideConnecting() {
        mHandler.postDelayed({
            mBinding.rlCode.visibility = View.VISIBLE
            mBinding.rlConnecting.visibility = View.GONE
        }, HIDE_DELAY)
    }

    private fun networkError(sReason: String?) {
        // Late results for a finishing activity are ignored.
        if (mIsActivityFinished) {
            return
        }
        // The spinner is hidden for any failure that arrives while connecting, including reasons
        // not matched below, which show no message.
        if (mPageStatus == PAGE_CONNECTING) {
            hideConnecting()
        }
        when (sReason) {
            "001" -> {
                showErrorEditText(R.string.openid_is_empty)
            }
            "002" -> showErrorEditText(R.string.imei_is_empty)
            "003" -> {
                showErrorEditText(R.string.network_error)
            }
            "wrong_format" -> {
                showErrorEditText(R.string.verification_wrong)
                reportVerify("error_by_invalid")
            }
            "used" -> {
                showErrorEditText(R.string.verification_used)
            }
            "empty" -> {
                showErrorEditText(R.string.verification_empty)
                reportVerify("error_by_empty")
            }
            "connect_fail" -> {
                showErrorEditText(R.string.network_error)
            }
            "invalid" -> {
                showErrorEditText(R.string.verification_wrong)
            }
        }
    }

    private fun showErrorEditText(stringId: Int) {
        // Marks the page as being in an error state; the message stays until the next code is
        // submitted.
        mPageStatus = PAGE_ERROR
        mBinding.remoteVerifyWrong.text = getString(stringId)
    }

    private fun showConnecting() {
        // Entering PAGE_CONNECTING makes back and home do nothing until a result moves the status
        // on.
        mPageStatus = PAGE_CONNECTING
        mBinding.rlCode.visibility = View.GONE
        mBinding.rlConnecting.visibility = View.VISIBLE
        mBinding.remoteDiagnosisStatusText.text = getString(R.string.connecting)
        showLoadingAnim()
    }

    /**
     * 显示客服电话列表
     */
    private fun showHotLineDialog() {
        // On tablets no hotline dialog is shown at all.
        if (JudgeUtils.isTablet()) return
        if (!mTelList.isEmpty()) {
            // More than one entry opens the list dialog; exactly one goes straight to the
            // single-number dialog.
            if (mTelList.size > ONE_SIZE) {
                showMoreHotLineDialog(mTelList)
            } else {
                showOneHotLineDialog(mTelList[0].tel)
            }
        } else {
            // With an empty list, the fallback number is offered only on non-export builds; export
            // builds show nothing.
            if (!JudgeUtils.isExpVersion()) {
                showOneHotLineDialog(DEFAULT_NUMBER)
            }
        }
    }

    /**
     * 拨打电话
     */
    private fun callPhone(tel: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        val phoneIntent = Intent("android.intent.action.DIAL", Uri.parse("tel:$tel"))
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(phoneIntent)
    }

    /**
     * 显示single hotline
     */
    private fun showOneHotLineDialog(tel: String) {
        // The status lets recreation reopen this dialog; both buttons reset it to 0, and the
        // dialog cannot be cancelled by other means.
        mPageStatus = PAGE_SHOW_HOTLINE
        COUIAlertDialogBuilder(this)
            .setTitle(R.string.call_customer_service)
            .setMessage(tel)
            .setPositiveButton(
                R.string.dial
            ) { _, _ ->
                mPageStatus = 0
                callPhone(tel)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> mPageStatus = 0 }
            .setCancelable(false).create().show()
    }

    /**
     * 显示多个客户电话
     */
    private fun showMoreHotLineDialog(infoList: List<TelConfigParse.TelNumberInfo>) {
        // Each row gets the same item style; the style array is sized to all entries even when
        // some rows are skipped below.
        val itemStyle = IntArray(infoList.size)
        val operatorList = ArrayList<String>()
        val telList = ArrayList<String>()
        val length = infoList.size
        for (i in 0 until length) {
            itemStyle[i] = R.style.VerticalButStyle
            // Entries with an empty operator or an empty number are left out of the matching list,
            // so the list positions no longer line up with infoList.
            if (infoList[i].operator.isNotEmpty()) {
                operatorList.add(infoList[i].operator)
            }
            if (infoList[i].tel.isNotEmpty()) {
                telList.add(infoList[i].tel)
            }
        }
        // With two or more operators the user picks an operator first; `which` indexes the
        // entries that have a non-empty operator, matching the operator rows.
        if (operatorList.isNotEmpty() && operatorList.size > 1) {
            val adapter =
                COUIListDialogAdapter(this, operatorList.toTypedArray(), itemStyle)
            COUIAlertDialogBuilder(this)
                .setTitle(R.string.select_service_provider)
                .setAdapter(
                    adapter
                ) { _, which -> showOneHotLineDialog(infoList.filter { it.operator.isNotEmpty() }[which].tel) }
                .setNegativeButton(R.string.close) { _, _ -> mPageStatus = 0 }
                .setCancelable(false).create().show()
        } else {
            // With zero or one operator, the rows are the non-empty numbers; for example, numbers
            // "1", "", "3" give two rows, and choosing row 1 dials "3".
            val adapter =
                COUIListDialogAdapter(this, telList.toTypedArray(), itemStyle)
            COUIAlertDialogBuilder(this)
                .setTitle(R.string.call_customer_service)
                .setAdapter(
                    adapter
                ) { _, which ->
                    mPageStatus = 0
                    callPhone(telList[which])
                }
                .setNegativeButton(R.string.close) { _, _ -> mPageStatus = 0 }
                .setCancelable(false).create().show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the values read back by handlePageStatus and by the statement checks in onCreate.
        outState.putInt("page_status", mPageStatus)
        outState.putBoolean(USER_STATEMENT_SHOW, mIsUserStatementShowing)
    }

    override fun onResume() {
        // The cancel flag is cleared before acting, so a withdrawal is handled once; "WITHDRAW" is
        // sent only when the user-experience toggle is on, and the activity then closes.
        if (SharedPrefsUtils.getBoolean("remote_diagnosis_permission", "is_user_cancels")) {
            SharedPrefsUtils.put("remote_diagnosis_permission", "is_user_cancels", false)
            if (JudgeUtils.isUserExperienceToggleOn(this)) {
                mViewModel.userAuthorizationCredentials("WITHDRAW")
            }
            finish()
        }
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()
        // Runs each time the activity returns from the stopped state, for example after diagnosis
        // or the dialer.
        mBinding.remoteVerifyInputView.j()
    }

    private fun reportVerify(reason: String) {
        EventReporter.Builder("start_type", "request_verify").setContext(this)
            .setLogMap("verify_status", reason).report()
    }

    private fun reportStartConnect() {
        EventReporter.Builder("start_type", "start_connect").setContext(this).report()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending success or hide step, so neither can start an activity or touch
        // views after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true consumes the home action, so the page cannot be left while connecting.
        if (item.itemId == android.R.id.home && mPageStatus == PAGE_CONNECTING) return true
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Both back paths are ignored while connecting.
        if (mPageStatus == PAGE_CONNECTING) return
        super.onBackPressed()
    }

    override fun backPressed() {
        if (mPageStatus == PAGE_CONNECTING) return
        super.backPressed()
    }

    private fun showFieldRunningDialog() {
        // Set so recreation reopens this dialog; the single button resets the status to 0.
        mPageStatus = PAGE_SHOW_FIELD_RUNNING
        COUIAlertDialogBuilder(this)
            .setTitle(R.string.title_remote_diagnosis_fail)
            .setMessage(R.string.message_remote_diagnosis_fail)
            .setPositiveButton(
                R.string.button_know
            ) { _, _ -> mPageStatus = 0 }
            .setCancelable(false).create().show()
    }

    /**
     * 显示加载中动画
     *
     */
    private fun showLoadingAnim() {
        val statusImg = mBinding.remoteDiagnosisImg
        statusImg.run {
            val loadingAnimInterpolator = LinearInterpolator()
            val drawable: Drawable? = AppCompatResources.getDrawable(
                statusImg.context,
                R.drawable.ic_loading
            )
            // Only a vector drawable is tinted with the primary color attribute; other drawable
            // types are shown as they are.
            if (drawable is VectorDrawable) {
                drawable.setTint(
                    com.garberex.appcompat.contextutil.COUIContextUtil.a(
                        statusImg.context,
                        com.support.appcompat.R.attr.couiColorPrimary
                    )
                )
            }
            statusImg.setImageDrawable(drawable)
            val animation = AnimationUtils.loadAnimation(statusImg.context, R.anim.anim_round_rotate)
            animation?.run {
                // A linear interpolator keeps the rotation speed constant rather than easing in
                // and out.
                interpolator = loadingAnimInterpolator
                statusImg.startAnimation(animation)
            }
        }
    }
}

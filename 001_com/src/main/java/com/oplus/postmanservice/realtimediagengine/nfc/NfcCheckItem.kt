/*
 * Runs a manual foreground NFC check in which the user taps a tag. startDetect registers an
 * adapter state receiver, then on the main thread adds the item as a lifecycle observer and either
 * prompts the user to turn NFC on or enables foreground dispatch to the current activity. When NFC
 * is switched on, the receiver binds dispatch and hides the prompt; when it is switched off, the
 * receiver unbinds dispatch and shows the prompt again. A discovered tag arrives through
 * onNewIntent and is reported to CheckCategoryManager as ManuCheckData. onPause and onResume drop
 * and restore dispatch. The flags mNfcAdapterHasBind and mRegisteredReceiver make repeated bind,
 * unbind and register calls harmless.
 */
package com.oplus.postmanservice.realtimediagengine.nfc

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import com.oplus.postmanservice.PostmanApplication
import com.oplus.postmanservice.protocol.result.DiagnosisData
import com.oplus.postmanservice.protocol.result.DiagnosisResult
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager
import com.oplus.postmanservice.realtimediagengine.taskmanager.ICheckLifecycleObserver
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper
import com.oplus.postmanservice.utils.AppInstallUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.utils.StaticHandler

class NfcCheckItem(context: Context, id: String?) :
    RealtimeForegroundDetection(context, id), ICheckLifecycleObserver {
    /**
     * True only after enableForegroundDispatch succeeds; unbindNfcAdapter checks it so that
     * dispatch is disabled at most once per bind.
     */
    private var mNfcAdapterHasBind = false
    /**
     * Set once a tag has been seen in onNewIntent; readable from outside, writable only here.
     */
    var nfcChecked = false
        private set
    /**
     * Assigned only when the device has a default adapter; isSupportByDevice gates the item on the
     * NFC feature.
     */
    private lateinit var mNfcAdapter: NfcAdapter
    /**
     * Main-looper handler. Dialogs, dispatch binding and lifecycle registration are all posted
     * through it.
     */
    private val mHandler: StaticHandler<NfcCheckItem?>
    /**
     * Starts as the adapter's enabled state at construction, or false with no adapter. The
     * receiver and onResume update it.
     */
    private var mDefaultNfcState: Boolean
    private var mRegisteredReceiver = false
    /**
     * Reused across prompts until stopDetect clears it, so showSwitchDialog builds at most one
     * dialog per detection.
     */
    private var mSwitchDialog: RelaunchAlertDialogWapper? = null

    override fun getKey(): String {
        return KEY
    }

    override fun isSupportByDevice(): Boolean {
        return FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_NFC)
    }

    override fun getTitleWrapper(): TitleWrapper? {
        return TitleWrapper.Builder(mContext, ResourceIds.StringResources.cat_nfc_label).build()
    }

    override fun startDetect(diagid: String) {
        Log.d(TAG, "startDetect:$diagid")
        // Registered before the posted work, so a state change that happens while the prompt is
        // shown is not missed.
        registerReceiver()
        mHandler.post {
            CheckCategoryManager.getInstance(mContext).addLifecycleObserver(this@NfcCheckItem)
            // With NFC off, the user is prompted first; binding then happens from the receiver
            // once the adapter reports STATE_ON.
            if (!mDefaultNfcState) {
                showSwitchDialog()
            } else {
                bindNfcAdapter()
            }
        }
    }

    override fun stopDetect(diagId: String) {
        // Teardown is posted to the main thread, but the dialog reference is cleared at once, so
        // the next prompt builds a new dialog. The open dialog is dismissed on the main thread.
        val dialog = mSwitchDialog
        mHandler.post(Runnable {
            dialog?.dismissDialog()
            unbindNfcAdapter()
            unregisterReceiver()
        })
        mSwitchDialog = null
    }

    override fun onDetectComplete(result: Int): DiagnosisData {
        // Teardown comes first so that dispatch and the receiver are released whatever the
        // outcome.
        unbindNfcAdapter()
        unregisterReceiver()
        Log.i("onDetectComplete", "GSensorItem:$result")
        if (result == CheckItemResult.NORMAL) {
            mResult!!.setDiagnosisResult(DiagnosisResult.NORMAL.getCode())
        } else if (result == CheckItemResult.TIMEOUT) {
            // TIMEOUT, which is also what skipCheck reports, becomes INTERRUPT rather than
            // ABNORMAL.
            mResult!!.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode())
        } else {
            mResult!!.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode())
        }
        return mResult!!
    }

    /**
     * Assigned in the init block below, after the handler, so it can use mHandler-backed members
     * once detection starts.
     */
    private val mReceiver: BroadcastReceiver

    init {
        val adapter = NfcAdapter.getDefaultAdapter(context)
        // If there is no adapter the lateinit field stays unassigned, and mDefaultNfcState falls
        // back to false on the next line.
        if (adapter != null) mNfcAdapter = adapter
        mHandler = StaticHandler<NfcCheckItem?>(this, Looper.getMainLooper())
        mDefaultNfcState = adapter?.isEnabled ?: false
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val action = intent.action
                if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED == action) {
                    // A missing extra is read as STATE_OFF. The transitional turning-on and
                    // turning-off states match no branch and are ignored.
                    val state = intent.getIntExtra(
                        NfcAdapter.EXTRA_ADAPTER_STATE,
                        NfcAdapter.STATE_OFF
                    )
                    when (state) {
                        NfcAdapter.STATE_OFF -> {
                            // Switching NFC off mid-check releases dispatch and brings the prompt
                            // back, so the user is asked to turn it on again.
                            mDefaultNfcState = false
                            unbindNfcAdapter()
                            showSwitchDialog()
                        }

                        NfcAdapter.STATE_ON -> {
                            mDefaultNfcState = true
                            bindNfcAdapter()
                            dismissSwitchDialog()
                        }
                    }
                }
            }
        }
    }

    //注册广播接收器
    private fun registerReceiver() {
        if (!mRegisteredReceiver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            // The third argument is a broadcast permission, so only senders holding
            // COMPONENT_SAFE_PERMISSION reach this receiver.
            mContext.registerReceiver(
                mReceiver,
                intentFilter,
                COMPONENT_SAFE_PERMISSION,
                null
            )
            mRegisteredReceiver = true
        }
    }

    @Synchronized
    private fun unregisterReceiver() {
        if (mRegisteredReceiver) {
            // IllegalArgumentException is thrown when the receiver is not registered with the
            // context. It is logged, and the flag is left as it was.
            try {
                mContext?.unregisterReceiver(mReceiver)
                mRegisteredReceiver = false
            } catch (iae: IllegalArgumentException) {
                Log.e(TAG, "unregisterReceiver: " + iae.message)
            }
        }
    }

    private fun showSwitchDialog() {
        // The dialog is built once and cannot be cancelled, so the user must pick a button:
        // positive opens NFC settings, negative skips the check.
        if (mSwitchDialog == null) {
            mSwitchDialog = RelaunchAlertDialogWapper.Builder()
                .setTitle(ResourceIds.StringResources.nfc_switch_dialog_message)
                .setPositiveButton(ResourceIds.StringResources.wlan_switch_dialog_positive_button)
                .setNegativeButton(ResourceIds.StringResources.wlan_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener { dialog: DialogInterface?, which: Int ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            val intent =
                                Intent(Settings.ACTION_NFC_SETTINGS)
                            // Targets the first of two settings packages found installed; if
                            // neither is present the intent stays implicit and any NFC settings
                            // activity may handle it.
                            if (AppInstallUtils.isAppInstall(
                                    mContext,
                                    "com.coloros.wirelesssettings"
                                )
                            ) {
                                intent.setPackage("com.coloros.wirelesssettings")
                            } else if (AppInstallUtils.isAppInstall(
                                    mContext,
                                    "com.oplus.wirelesssettings"
                                )
                            ) {
                                intent.setPackage("com.oplus.wirelesssettings")
                            }
                            // NEW_TASK is needed because mContext is not necessarily an Activity.
                            // CLEAR_TASK starts the settings task fresh.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            try {
                                mContext.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Log.d(TAG, "goto nfc settings error:" + e.message)
                            }
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            // Skipping ends the check without waiting for a tag.
                            skipCheck()
                        }
                    }
                }
                .build()
        }
        if (mSwitchDialog != null) {
            mSwitchDialog!!.showDialog()
        }
    }

    /**
     * 跳过检测
     */
    private fun skipCheck() {
        // Posts teardown of the dialog, dispatch and receiver, and clears mSwitchDialog. The id
        // passed in is not read by stopDetect.
        stopDetect(CHECK_ID)
        setSkipCheckResult()
        // Reported as TIMEOUT, which onDetectComplete turns into the INTERRUPT diagnosis code.
        getResultCallback().onResult(CheckItemResult.TIMEOUT)
    }

    //隐藏弹窗
    @Synchronized
    private fun dismissSwitchDialog() {
        // Only dismisses the dialog and keeps the reference, so a later showSwitchDialog shows the
        // same instance again.
        if (mSwitchDialog != null) {
            if (mSwitchDialog != null) {
                mSwitchDialog!!.dismissDialog()
            }
        }
    }

    /**
     * Names NfcCustomView as the view class shown for this item.
     */
    override fun getCustomViewName(): String? {
        return NfcCustomView::class.java.getName()
    }

    @Synchronized
    private fun bindNfcAdapter() {
        val intentFilter = arrayOf(
            IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        )
        val intent = Intent()
        // Dispatch needs a live activity; with none, nothing is enabled and mNfcAdapterHasBind
        // stays false.
        val acitity = PostmanApplication.getInstance().currentActivity
        if (acitity != null) {
            intent.setClass(mContext, acitity.javaClass)
            // The pending intent reopens the current activity class with SINGLE_TOP, so the tag
            // intent reaches the existing instance through onNewIntent instead of starting a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // FLAG_MUTABLE lets the NFC service add the tag extras to the intent when it fires.
            val intentSend = PendingIntent.getActivity(
                mContext,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE
            )
            try {
                // Only tags with ACTION_TAG_DISCOVERED are filtered. enableForegroundDispatch
                // throws IllegalStateException when the activity is not in a state to accept it;
                // that is logged, and the item stays unbound.
                mNfcAdapter.enableForegroundDispatch(acitity, intentSend, intentFilter, null)
                mNfcAdapterHasBind = true
                Log.d(TAG, "---bindNfcAdapter enableForegroundDispatch")
            } catch (e: IllegalStateException) {
                Log.e(TAG, "bindNfcAdapter failed: e=$e")
            }
        }
    }

    @Synchronized
    private fun unbindNfcAdapter() {
        if (mNfcAdapterHasBind) {
            val activity = PostmanApplication.getInstance().currentActivity
            // The flag is cleared even when no activity is current, so a later bind is not
            // blocked.
            if (activity != null) mNfcAdapter.disableForegroundDispatch(activity)
            Log.d(TAG, "---unbindNfcAdapter disableForegroundDispatch")
            mNfcAdapterHasBind = false
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.d(TAG, "NfcCheckItem Lifecycle onPause mStatus=$mStatus")
        // Lifecycle callbacks act only while mStatus equals 1. Dispatch is released on pause and
        // restored in onResume.
        if (mStatus == 1) {
            unbindNfcAdapter()
        }
    }

    override fun onNewIntent(intent: Intent) {
        android.util.Log.d(TAG, "---NfcCheckItem lifecycle onNewIntent")
        // Example: tapping a tag while mStatus is 1 sends ManuCheckData with code 1 and extras
        // {nfc_result_key=1} for this item's key. No result callback is made here.
        if (mStatus == 1
            && NfcAdapter.ACTION_TAG_DISCOVERED == intent.action
        ) {
            val data = ManuCheckData()
            data.code = NFC_RESULT_VALUE
            val map = HashMap<String, Int>()
            map.put(NFC_RESULT_KEY, NFC_RESULT_VALUE)
            data.extras = map
            CheckCategoryManager.getInstance(mContext)
                .onCheckDataChanged(categoryKey, KEY, data)
            nfcChecked = true
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.d(TAG, "NfcCheckItem lifecycle onResume mNfcChecked=$nfcChecked, mStatus=$mStatus")
        if (mStatus == 1) {
            //进程恢复检测NFC开关状态
            mHandler.post(Runnable {
                // Re-reads the adapter state because the user may have changed NFC in settings
                // while the activity was paused.
                mDefaultNfcState = mNfcAdapter.isEnabled
                if (!mDefaultNfcState) {
                    //NFC开关关闭，显示弹窗
                    showSwitchDialog()
                } else {
                    // Binding waits TIME_WAIT_STATE_CHANGE, 100 ms, after the resume callback
                    // rather than running at once.
                    mHandler.postDelayed(Runnable { bindNfcAdapter() }, TIME_WAIT_STATE_CHANGE)
                }
            })
        }
    }

    companion object {
        private const val TAG = "NfcCheckItem"
        private const val TIME_WAIT_STATE_CHANGE: Long = 100
        /**
         * The permission required of broadcasters by registerReceiver.
         */
        const val COMPONENT_SAFE_PERMISSION: String =
            "oppo.permission.OPPO_COMPONENT_SAFE"
        const val NFC_RESULT_KEY: String = "nfc_result_key"
        const val NFC_RESULT_VALUE: Int = 1
        const val KEY = "item_nfc"
        /**
         * Passed by skipCheck to stopDetect.
         */
        const val CHECK_ID = "210401"
    }
}

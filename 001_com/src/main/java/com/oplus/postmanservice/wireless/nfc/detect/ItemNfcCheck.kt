/*
 * Runs an interactive NFC tag check. startCheck gives up when the keyguard is locked; otherwise it
 * registers an adapter-state receiver and, on the main looper, either shows a dialog asking for
 * NFC to be turned on or enables foreground dispatch of tag-discovered intents on the current
 * activity. A tag then arrives through onNewIntent, which sends result 1 to the proxy for
 * NfcCustomView to display. Pause, resume and adapter-state broadcasts toggle dispatch and the
 * dialog between those points. performCheck and onResult release dispatch and the receiver, and
 * the two boolean flags keep enable, disable, register and unregister from being repeated.
 */
package com.oplus.postmanservice.wireless.nfc.detect

import android.app.KeyguardManager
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
import com.oplus.postmanservice.android.api.NfcAdapterProxy
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.AppInstallUtils
import com.oplus.postmanservice.common.utils.FeatureUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.StaticHandler
import com.oplus.postmanservice.common.view.AlertDialogWrapper
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.wireless.R
import com.tencent.shadow.core.runtime.PluginPartInfoManager

class ItemNfcCheck : RealtimeForegroundDetection(), ICheckLifecycleObserver {

    /**
     * Assigned only in initNfcAdapter, so isCheckable must succeed before onResume or any dispatch
     * call reads it, or the access throws.
     */
    private lateinit var mNfcAdapter: NfcAdapter

    private var dialog: AlertDialogWrapper? = null
    /**
     * Set only after enabling succeeds; unbindNfcAdapter checks it so dispatch is disabled at most
     * once per enable.
     */
    private var foregroundDispatchEnabled = false
    private var mReceiverRegistered = false
    /**
     * Set when a tag is reported and read only for logging in onResume.
     */
    private var mNfcChecked = false
    /**
     * Starts true and is refreshed in initNfcAdapter, onResume and the state receiver; startCheck
     * uses it to choose between the dialog and dispatch.
     */
    private var nfcEnabled = true

    /**
     * Bound to the main looper, so the dialog and dispatch work posted through it runs on the UI
     * thread whatever thread calls in.
     */
    private val handler = StaticHandler(this, Looper.getMainLooper())

    companion object {
        private const val TAG = "NfcCheckItem"
        private const val KEY = "item_nfc"
    }

    override fun getKey(): String {
        return KEY
    }


    override fun getDescription(): String {
        return NfcCustomView::class.java.name
    }

    override fun getTitle(): StringWrapper {
        return StringWrapper.Builder(context, R.string.cat_nfc_label).build()
    }

    /**
     * Releases dispatch and the receiver, then stores the result as a decimal string, so 1 becomes
     * "1".
     */
    override fun onResult(result: Int, diagnosisData: DiagnosisData) {
        unbindNfcAdapter()
        unregisterStateReceiver()
        diagnosisData.diagnosisResult = result.toString()
    }

    override fun isCheckable(): Boolean {
        // A device with no default adapter returns false before the feature check, and a
        // successful call also sets mNfcAdapter for later use.
        if (!initNfcAdapter()) {
            return false
        }
        return FeatureUtils.hasFeature(context, PackageManager.FEATURE_NFC)
    }

    override fun onNewIntent(intent: Intent) {
        Log.d(TAG, "---NfcCheckItem lifecycle onNewIntent:" + intent.action)
        val action = intent.action
        // Only tag-discovered intents count, and only while status is 1; each one sends code 1
        // with value 1 under NFC_RESULT_KEY, which NfcCustomView.update turns into the recognized
        // state.
        if (status == 1 && NfcAdapter.ACTION_TAG_DISCOVERED == action) {
            val checkData = ManuCheckData()
            checkData.code = 1
            val data = HashMap<String, Any>()
            data[NfcCustomView.NFC_RESULT_KEY] = 1
            checkData.data = data
            // proxy.id must be non-null here or the !! throws.
            proxy.sendManualData(proxy.id!!, KEY, checkData)
            mNfcChecked = true
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.d(TAG, "NfcCheckItem Lifecycle onPause mStatus=$status")
        // Dispatch is dropped when the activity pauses and set up again by onResume.
        if (status == 1) {
            unbindNfcAdapter()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.d(TAG, "NfcCheckItem lifecycle onResume mNfcChecked=$mNfcChecked, mStatus=$status")
        if (status == 1) {
            // Re-reads the adapter state on the main looper; when NFC is off the dialog is shown
            // instead of re-enabling dispatch.
            handler.post {
            nfcEnabled = mNfcAdapter.isEnabled
            handler.apply {
                if (!nfcEnabled) {
                    showNfcDialog()
                } else {
                    // 100ms后，再使能
                    postDelayed({ enableForegroundDispatch() }, 100)
                }
            }
            }
        }
    }

    @Synchronized
    private fun enableForegroundDispatch() {
        // Filters only tag-discovered intents with an empty tech list; with no current activity
        // nothing is enabled and the flag stays false.
        val foregroundFilter = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
        val activity = ActivityUtils.currentActivity
        if (null != activity) {
            try {
                NfcAdapterProxy.enableForegroundDispatch(mNfcAdapter, activity, context, foregroundFilter, arrayOf())
                foregroundDispatchEnabled = true
                Log.d(TAG, "---bindNfcAdapter enableForegroundDispatch")
            } catch (e: IllegalStateException) {
                // A failure is only logged and leaves foregroundDispatchEnabled false, so a later
                // unbind skips the disable call.
                Log.e(TAG, "bindNfcAdapter failed: e=$e")
            }
        }
    }

    @Synchronized
    private fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismissDialog()
        }
    }

    private fun initNfcAdapter(): Boolean {
        // Caches the adapter and snapshots its enabled state; a missing adapter leaves mNfcAdapter
        // unset.
        val defaultAdapter = NfcAdapter.getDefaultAdapter(context)
        if (defaultAdapter == null) {
            Log.e(TAG, "getDefaultAdapter null")
            return false
        }
        mNfcAdapter = defaultAdapter
        nfcEnabled = defaultAdapter.isEnabled
        return true
    }

    @Synchronized
    private fun unbindNfcAdapter() {
        if (foregroundDispatchEnabled) {
            val activity = ActivityUtils.currentActivity
            if (null != activity) {
                NfcAdapterProxy.disableForegroundDispatch(mNfcAdapter, activity)
                Log.d(TAG, "---unbindNfcAdapter disableForegroundDispatch")
            }
            // The flag is cleared even when there is no current activity, in which case the
            // disable call is skipped.
            foregroundDispatchEnabled = false
        }
    }

    private fun showNfcDialog() {
        // The dialog is built once and reused until performCheck clears the reference.
        if (dialog == null) {
            dialog = AlertDialogWrapper.Builder()
                .setTitle(R.string.nfc_switch_dialog_message)
                .setPositiveButton(R.string.wlan_switch_dialog_positive_button)
                .setNegativeButton(R.string.wlan_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener(DialogInterface.OnClickListener { _: DialogInterface, which: Int ->
                    when (which) {
                        // The negative button ends the whole check through cancelCheck.
                        DialogInterface.BUTTON_NEGATIVE -> {
                            cancelCheck()
                        }

                        DialogInterface.BUTTON_POSITIVE -> {
                            // Opens NFC settings in the first of the two settings packages found
                            // installed, otherwise as an implicit intent; FLAG_ACTIVITY_NEW_TASK
                            // lets it start from a non-activity context.
                            val intent = Intent(Settings.ACTION_NFC_SETTINGS)
                            if (AppInstallUtils.isAppInstall(context, "com.coloros.wirelesssettings")) {
                                intent.setPackage("com.coloros.wirelesssettings")
                            } else if (AppInstallUtils.isAppInstall(context, "com.oplus.wirelesssettings")) {
                                intent.setPackage("com.oplus.wirelesssettings")
                            }
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            try {
                                context.startActivity(intent)
                            } catch (activity: ActivityNotFoundException) {
                                // A missing settings activity is only logged and the check keeps
                                // running.
                                Log.d(TAG, "goto nfc settings error:" + activity.message)
                            }
                        }
                    }
                })
                .build()
        }
        if (dialog != null) {
            dialog!!.showDialog()
        }
    }

    fun cancelCheck() {
        // Releases the dialog, observer, dispatch and receiver before finishing the proxy.
        performCheck()
        proxy.finish()
    }

    /**
     * Copies each broadcast into a new Intent whose extras use the plugin class loader and hands
     * it, with the plugin application context, to the state handler.
     */
    private val mReceiver = object : BroadcastReceiver() {
        private val contextLocal = ThreadLocal<Context>()
        private val intentLocal = ThreadLocal<Intent>()
        override fun onReceive(context: Context, intent: Intent) {
            try {
                contextLocal.set(context)
                intentLocal.set(intent)
                val classLoader = javaClass.getClassLoader()
                val pluginInfo = PluginPartInfoManager.getPluginInfo(classLoader)
                val pluginContext = pluginInfo.application
                val data: Intent = Intent(intent)


                data.setExtrasClassLoader(classLoader)
                handleAdapterStateChange(pluginContext, data)
            } finally {
                contextLocal.remove()
                intentLocal.remove()
            }
        }

        private fun handleAdapterStateChange(context: Context?, intent: Intent) {
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED == intent.action) {
                // STATE_ON enables dispatch and hides the dialog, STATE_OFF disables dispatch and
                // shows it, and transitional states are ignored; a broadcast without the extra
                // defaults to STATE_OFF and so acts as off.
                when (intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)) {
                    NfcAdapter.STATE_ON -> {
                        nfcEnabled = true
                        enableForegroundDispatch()
                        dismissDialog()
                    }

                    NfcAdapter.STATE_OFF -> {
                        nfcEnabled = false
                        unbindNfcAdapter()
                        showNfcDialog()
                    }

                    else -> {}
                }
            }
        }
    }

    private fun registerStateReceiver() {
        // The flag makes repeated startCheck calls register only once; the permission argument
        // limits delivery to senders holding that permission.
        if (!mReceiverRegistered) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            context.registerReceiver(
                mReceiver,
                intentFilter,
                "oppo.permission.OPPO_COMPONENT_SAFE",
                null
            )
            mReceiverRegistered = true
        }
    }

    @Synchronized
    private fun unregisterStateReceiver() {
        if (mReceiverRegistered) {
            try {
                context.unregisterReceiver(mReceiver)
                mReceiverRegistered = false
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "unregisterReceiver: ${e.message}")
            }
        }
    }

    override fun performCheck() {
        // Release is posted to the main looper, so it runs after the dialog reference is already
        // cleared. The open dialog is dismissed there too.
        val shownDialog = dialog
        handler.post {
            shownDialog?.dismissDialog()
            // Removing the observer stops later pause and resume events from touching the adapter.
            removeLifecycleObserver(this)
            unbindNfcAdapter()
            unregisterStateReceiver()
        }
        dialog = null
    }


    override fun startCheck() {
        // Resets the proxy, then finishes at once on a locked keyguard without registering the
        // receiver or observer.
        proxy.reset()
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE)
        if (keyguardManager is KeyguardManager && keyguardManager.isKeyguardLocked) {
            proxy.finish()
            return
        }
        registerStateReceiver()
        // The observer is added and the dialog-or-dispatch choice made on the main looper, after
        // the receiver is already registered.
        handler.post {
            addLifecycleObserver(this)
            if (!nfcEnabled) {
                showNfcDialog()
            } else {
                enableForegroundDispatch()
            }
        }

    }


}

package com.oplus.postmanservice.android.api

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import kotlin.jvm.JvmStatic

object NfcAdapterProxy {
    /**
     * tear down
     *
     * @param nfcAdapter   nfcAdapter
     * @param activity     activity
     */
    @JvmStatic
    fun disableForegroundDispatch(nfcAdapter: NfcAdapter?, activity: Any) {
        // The caller may pass a plugin object, so it is first unwrapped to the host Activity the
        // NFC adapter works with.
        nfcAdapter?.disableForegroundDispatch(ShadowActivityUtils.getRealActivity(activity))
    }

    /**
     * set up an Intent; receivers
     *
     * @param nfcAdapter   nfcAdapter
     * @param activity     activity
     */
    @JvmStatic
    fun enableForegroundDispatch(
        nfcAdapter: NfcAdapter?, activity: Any, context: Context,
        filters: Array<IntentFilter>, techLists: Array<Array<String>>
    ) {
        val realActivity = ShadowActivityUtils.getRealActivity(activity)
        // Does nothing when there is no adapter or no host Activity can be resolved.
        if (realActivity == null || nfcAdapter == null) {
            return
        }
        nfcAdapter.enableForegroundDispatch(
            realActivity, getFgDispatchPendingIntent(context, realActivity), filters, techLists
        )
    }

    private fun getFgDispatchPendingIntent(context: Context, intentActivity: Activity): PendingIntent {
        // Forward NFC intents to the calling activity so that we can access
        // nfc intent info
        val intent = Intent()
        // Targets the resolved host Activity's class, not the plugin object's class.
        intent.setClass(context, intentActivity.javaClass)
        // SINGLE_TOP hands the NFC intent to the running instance through onNewIntent instead of
        // starting a new one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_MUTABLE lets the system add the tag extras. Request code 0 makes every call share
        // one PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE)
    }
}

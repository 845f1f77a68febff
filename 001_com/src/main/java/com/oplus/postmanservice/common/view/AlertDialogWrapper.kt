/*
 * Shows a COUI alert dialog that survives its activity being destroyed and relaunched. Builder
 * fills plain fields, and showDialog registers the wrapper with ActivityLifeCycleObserver and
 * posts showDialogInternal to mHandler, retrying with growing delays while no live activity
 * exists. On a destroy report the dialog is dismissed and mIsDestroyDismiss is set, so the next
 * relaunch report rebuilds the dialog from the same fields on the then-current activity.
 * Registration lasts until the user cancels, the user dismisses it on the activity that showed it,
 * or dismissDialog runs.
 */
package com.oplus.postmanservice.common.view

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.text.TextUtils
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.DialogHelper
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.StaticHandler
import com.support.dialog.R
import java.lang.ref.WeakReference

/**
 * 自定义Alert弹窗包装类，为了支持全局Alert弹窗，需要结合[ActivityLifeCycleObserver]使用
 */
class AlertDialogWrapper private constructor() : IActivityRelaunchListener {

    /**
     * Resource ids use 0 for unset, and a non-empty text field overrides its id counterpart.
     */
    private var mTitle = 0
    private var mTitleText: String? = null
    private var mMessage = 0
    private var mMessageText: String? = null
    private var mPositiveButton = 0
    private var mNeutralButton = 0
    private var mNegativeButton = 0
    private var mCancelable = false
    /**
     * Weak so that a dismissed dialog is not kept alive here; it is cleared on dismiss and before
     * a relaunch re-show.
     */
    private var mDialogRef: WeakReference<AlertDialog>? = null
    /**
     * One listener serves all three buttons and list item clicks; the which argument tells them
     * apart.
     */
    private var mOnClickListener: DialogInterface.OnClickListener? = null
    private var mOnCancelListener: DialogInterface.OnCancelListener? = null
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Assigned only in init, together with mHandler, so callers check mHandler before reading it.
     */
    private lateinit var mActivity: WeakReference<Activity>
    var isHideSystemBar = false
    /**
     * Null when no activity was current at construction; showDialog, dismissDialog and setAdapter
     * then only log.
     */
    internal var mHandler: DialogHandler? = null
    private var mListDialogAdapter: COUIListDialogAdapter? = null
    private var mDialogType: Int
    var isBlur = false
    /**
     * Set when the dialog was lost or could not be shown because the activity was gone; it makes
     * onActivityRelaunched re-show and the dismiss listener keep the registration.
     */
    private var mIsDestroyDismiss = false

    companion object {
        private const val TAG = "AlertDialogWrapper"
        /**
         * Up to 6 retries after the first attempt, the n-th after n*200 ms: 200, 400 and so on up
         * to 1200 ms, about 4.2 s in all.
         */
        private const val SHOW_DIALOG_MAX_RETRY_COUNT = 6
        private const val SHOW_DIALOG_RETRY_STEP = 200 // ms
    }

    fun interface DialogShowCallback {
        fun onResult(success: Boolean)
    }

    init {
        mDialogType = R.style.COUIAlertDialog_Center
        // Binds to whichever activity is current when the Builder is created, not when showDialog
        // runs.
        ActivityUtils.currentActivity?.let {
            mActivity = WeakReference(it)
            mHandler = DialogHandler(this, it.mainLooper)
        }
    }

    /**
     * Clearing mDialogRef after dismiss lets a later showDialogInternal build a fresh dialog.
     */
    private fun dismissDialogInternal() {
        if (mDialogRef?.get() != null && mDialogRef?.get()?.isShowing == true) {
            mDialogRef?.get()?.dismiss()
            mDialogRef = null
        }
    }

    /**
     * Falls back to the current activity when the held one is gone, finishing or destroyed; the
     * result may still be null.
     */
    private fun getActivity(): Activity? {
        val activity = mActivity.get()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            mActivity = WeakReference(ActivityUtils.currentActivity)
            return mActivity.get()
        }
        return activity
    }

    /**
     * Must run after show, because the dialog's button views exist only once it is shown.
     */
    private fun setCouiColorPrimary(activity: Activity) {
        //获取弹窗上的button
        mDialogRef!!.get()!!.findViewById<Button>(android.R.id.button1)?.setTextColor(
            PluginThemeUtils.getCouiColorPrimary(activity, com.support.appcompat.R.attr.couiColorPrimary))
        mDialogRef!!.get()!!.findViewById<Button>(android.R.id.button2)?.setTextColor(
            PluginThemeUtils.getCouiColorPrimary(activity, com.support.appcompat.R.attr.couiColorPrimary))
        mDialogRef!!.get()!!.findViewById<Button>(android.R.id.button3)?.setTextColor(
            PluginThemeUtils.getCouiColorPrimary(activity, com.support.appcompat.R.attr.couiColorPrimary))
    }

    /**
     * Reports false without building when no live activity exists or when a dialog is already
     * showing, so repeated calls do not stack dialogs. The first case also flags mIsDestroyDismiss
     * so that a later relaunch re-shows.
     */
    internal fun showDialogInternal(callback: DialogShowCallback?) {
        val activity = getActivity()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            Log.e(TAG, "activity is destroyed! set mIsDestroyDismiss true")
            mIsDestroyDismiss = true
            callback?.onResult(false)
            return
        }
        if (mDialogRef?.get()?.isShowing == true) {
            callback?.onResult(false)
            return
        }
        mIsDestroyDismiss = false

        val builder = COUIAlertDialogBuilder(activity, mDialogType)
        mListDialogAdapter?.let { builder.setAdapter(it, mOnClickListener) }
        // The id is applied first and the text second, so a non-empty text wins when both are
        // given.
        if (mTitle != 0) {
            builder.setTitle(mTitle)
        }
        if (!TextUtils.isEmpty(mTitleText)) {
            builder.setTitle(mTitleText)
        }
        if (mMessage != 0) {
            builder.setMessage(mMessage)
        }
        if (!TextUtils.isEmpty(mMessageText)) {
            builder.setMessage(mMessageText)
        }
        if (mPositiveButton != 0) {
            builder.setPositiveButton(mPositiveButton, mOnClickListener)
        }
        if (mNeutralButton != 0) {
            builder.setNeutralButton(mNeutralButton, mOnClickListener)
        }
        if (mNegativeButton != 0) {
            builder.setNegativeButton(mNegativeButton, mOnClickListener)
        }
        if (isBlur) {
            builder.H(true)
        }
        builder.setCancelable(mCancelable)
        // Cancelling always ends the registration, so no relaunch re-shows a dialog the user
        // cancelled.
        builder.setOnCancelListener {
            ActivityLifeCycleObserver.unregister(this)
            mOnCancelListener?.onCancel(it)
        }
        builder.setOnDismissListener {
            // A dismiss caused by a destroy, or one on an activity that is no longer current,
            // keeps the registration for onActivityRelaunched; a user dismissal on the live
            // activity ends it.
            val currentActivity = ActivityUtils.currentActivity
            if (!mIsDestroyDismiss && currentActivity == activity) {
                ActivityLifeCycleObserver.unregister(this)
            }
            mOnDismissListener?.onDismiss(it)
        }
        val dialog: AlertDialog = builder.create()
        mDialogRef = WeakReference(dialog)
        dialog.show()
        builder.d0()
        if (isHideSystemBar) {
            DialogHelper.hideDialogSystemBar(dialog)
        }
        // 设置button的文字颜色为主色调
        setCouiColorPrimary(activity)
        Log.d(TAG, "showDialogInternal activity=$activity")
        callback?.onResult(true)
    }

    /**
     * Unregistering first keeps a single entry in the observer when showDialog is called more than
     * once.
     */
    private fun tryShowDialogInternal() {
        ActivityLifeCycleObserver.unregister(this)
        ActivityLifeCycleObserver.register(this)
        var count = 0
        val callback = object : DialogShowCallback {
            override fun onResult(success: Boolean) {
                // The retry passes this same callback, so count grows across attempts: three
                // failures then a success post retries at 200, 400 and 600 ms, and count resets to
                // 0.
                if (success || count >= SHOW_DIALOG_MAX_RETRY_COUNT) {
                    count = 0
                    return
                }
                count++
                Log.d(TAG, "tryShowDialogInternal count:$count")
                mHandler?.postDelayed({ showDialogInternal(this) }, count * SHOW_DIALOG_RETRY_STEP.toLong())
            }
        }
        mHandler?.post { showDialogInternal(callback) }
    }

    /**
     * Unregisters at once so a relaunch cannot re-show the dialog. Pending shows and retries are
     * dropped, and the dismiss itself runs on the handler.
     */
    fun dismissDialog() {
        if (mHandler != null) {
            Log.d(TAG, "dismissDialog")
            ActivityLifeCycleObserver.unregister(this)
            mHandler?.removeCallbacksAndMessages(null)
            mHandler?.post { dismissDialogInternal() }
        } else {
            Log.d(TAG, "dismissDialog : mHandler is null")
        }
    }

    /**
     * The flag is set before dismissing so that the dismiss listener leaves the registration in
     * place.
     */
    override fun onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy")
        mIsDestroyDismiss = true
        dismissDialogInternal()
    }

    /**
     * Re-shows only a dialog lost to a destroy; mDialogRef is cleared so the isShowing check
     * cannot block, and with no callback a failure here is not retried.
     */
    override fun onActivityRelaunched() {
        Log.d(TAG, "onActivityRelaunched mIsDestroyDismiss=$mIsDestroyDismiss $this")
        if (mIsDestroyDismiss) {
            mIsDestroyDismiss = false
            mDialogRef = null
            val currentActivity = ActivityUtils.currentActivity
            if (currentActivity != null) {
                mActivity = WeakReference(currentActivity)
            }
            this.showDialogInternal(null)
        }
    }

    fun showDialog() {
        if (mHandler != null) {
            this.tryShowDialogInternal()
        } else {
            Log.d(TAG, "showDialog : mHandler is null")
        }
    }

    /**
     * Each Builder owns one wrapper, created when the Builder is constructed; build returns that
     * same instance, so setters called after build still change it.
     */
    class Builder {
        private val mDialogWrapper: AlertDialogWrapper = AlertDialogWrapper()
        fun setTitle(title: Int): Builder {
            mDialogWrapper.mTitle = title
            return this
        }

        fun setTitleText(title: String?): Builder {
            mDialogWrapper.mTitleText = title
            return this
        }

        fun setMessage(message: Int): Builder {
            mDialogWrapper.mMessage = message
            return this
        }

        fun setMessageText(message: String?): Builder {
            mDialogWrapper.mMessageText = message
            return this
        }

        fun setPositiveButton(positiveButton: Int): Builder {
            mDialogWrapper.mPositiveButton = positiveButton
            return this
        }

        fun setNeutralButton(neutralButton: Int): Builder {
            mDialogWrapper.mNeutralButton = neutralButton
            return this
        }

        fun setNegativeButton(negativeButton: Int): Builder {
            mDialogWrapper.mNegativeButton = negativeButton
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            mDialogWrapper.mCancelable = cancelable
            return this
        }

        fun setOnClickListener(listener: DialogInterface.OnClickListener?): Builder {
            mDialogWrapper.mOnClickListener = listener
            return this
        }
        
        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): Builder {
            mDialogWrapper.mOnCancelListener = listener
            return this
        }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            mDialogWrapper.mOnDismissListener = listener
            return this
        }

        fun build(): AlertDialogWrapper {
            return mDialogWrapper
        }

        fun setHideSystemBar(isHide: Boolean): Builder {
            mDialogWrapper.isHideSystemBar = isHide
            return this
        }

        fun setDialogType(dialogType: Int): Builder {
            mDialogWrapper.mDialogType = dialogType
            return this
        }

        fun setIsBlur(isBlur: Boolean): Builder {
            mDialogWrapper.isBlur = isBlur
            return this
        }

        /**
         * Every item gets the same text style; without a handler there is no activity for the
         * adapter, so nothing is set.
         */
        fun setAdapter(items: Array<String?>): Builder {
            val drawableRes = IntArray(items.size)
            for (i in items.indices) {
                drawableRes[i] = R.style.DefaultDialogItemTextStyle
            }
            if (mDialogWrapper.mHandler == null) {
                Log.d(TAG, "setAdapter : mHandler is null")
                return this
            }
            mDialogWrapper.mListDialogAdapter =
                COUIListDialogAdapter(mDialogWrapper.mActivity.get(), items, drawableRes)
            return this
        }
    }

    /**
     * Runs all posted show, retry and dismiss work on the activity's main looper.
     */
    class DialogHandler(alertDialogWrapper: AlertDialogWrapper?, looper: Looper?) : StaticHandler<AlertDialogWrapper?>(alertDialogWrapper, looper)
}

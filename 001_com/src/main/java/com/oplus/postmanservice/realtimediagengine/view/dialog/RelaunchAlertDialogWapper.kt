package com.oplus.postmanservice.realtimediagengine.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.postmanservice.PostmanApplication
import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.utils.StaticHandler
import java.lang.ref.WeakReference

/**
 * Alert dialog wrapper that listens for activity lifecycle events so a dialog lost when its
 * activity is destroyed can be shown again on relaunch.
 */
class RelaunchAlertDialogWapper private constructor() : ActivityLifecycleListener {

    companion object {
        private const val TAG = "RelaunchAlertDialogWapper"
    }

    private var mTitle = 0
    private var mTitleText: String? = null
    private var mMessage = 0
    private var mMessageText: String? = null
    private var mPositiveButton = 0
    private var mNeutralButton = 0
    private var mNegativeButton = 0
    private var mCancelable = false
    private var mOnClickListener: DialogInterface.OnClickListener? = null
    private var mOnCancelListener: DialogInterface.OnCancelListener? = null
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null
    private var mDialogRef: WeakReference<AlertDialog>? = null
    private var mDialogType = ResourceIds.Style.COUIAlertDialog_Center
    private lateinit var mActivity: WeakReference<Activity?>
    private var mHandler: RelaunchHandler? = null
    private var mIsDestroyDismiss = false;

    /**
     * Handler bound to the main looper of the current activity.
     *
     * @param alertDialogWapper alertDialogWapper
     * @param looper looper of the current activity
     */
    private class RelaunchHandler(alertDialogWapper: RelaunchAlertDialogWapper, looper: Looper) :
        StaticHandler<RelaunchAlertDialogWapper>(alertDialogWapper, looper)

    /**
     * The handler is created only when a current activity exists; without it, showDialog and
     * dismissDialog only log.
     */
    init {
        val activity = PostmanApplication.CurrentActivityTracker.instance
            .currentActivity
        if (activity != null) {
            mActivity = WeakReference(activity)
            mHandler = RelaunchHandler(this, activity.mainLooper)
        }
    }


    fun showDialog() {
        if(mHandler != null){
            Log.d(TAG, "+++++showDialog")
            CheckCategoryManager.getInstance(PostmanApplication.getAppContext())
                .addDialogListener(this)
            // The dialog is built on the activity's main looper, after the listener is registered
            // for lifecycle callbacks.
            mHandler?.post{showDialogInternal()}
        }else{
            Log.d(TAG, "showDialog : mHandler is null")
        }

    }

    private fun showDialogInternal() {
        var activity: Activity? = mActivity.get()
        // The stored activity may be gone after a configuration change, so fall back to the
        // tracker's current activity.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            activity = PostmanApplication.CurrentActivityTracker.instance
                .currentActivity
            mActivity = WeakReference(activity)
        }
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // Only one dialog per wrapper; calling showDialog while it is showing does nothing.
            mDialogRef?.get()?.let {
               if(it.isShowing){
                   return
               }
            }
            val builder = COUIAlertDialogBuilder(activity, mDialogType)
            // Resource ids of zero or below mean "not set"; the same rule applies to the message
            // and the buttons.
            if (mTitle > 0) {
                builder.setTitle(mTitle)
            }
            // The string title is applied after the resource title, so it wins when both are set.
            if (!TextUtils.isEmpty(mTitleText)) {
                builder.setTitle(mTitleText)
            }
            if (mMessage > 0) {
                builder.setMessage(mMessage)
            }
            // The string message wins over the resource message when both are set.
            if (!TextUtils.isEmpty(mMessageText)) {
                builder.setMessage(mMessageText)
            }
            if (mPositiveButton > 0) {
                builder.setPositiveButton(mPositiveButton, mOnClickListener)
            }
            if (mNeutralButton > 0) {
                builder.setNeutralButton(mNeutralButton, mOnClickListener)
            }
            if (mNegativeButton > 0) {
                builder.setNegativeButton(mNegativeButton, mOnClickListener)
            }
            builder.setCancelable(mCancelable)
            builder.setOnCancelListener {
                CheckCategoryManager.getInstance(PostmanApplication.getAppContext())
                    .removeDialogListener(this);
                mOnCancelListener?.onCancel(it)
            }
            builder.setOnDismissListener {
                val top: Activity? = PostmanApplication.CurrentActivityTracker.instance
                    .currentActivity
                // Keep the listener registered when the dismiss comes from activity destruction or
                // another activity is on top, so onActivityRelaunched can show the dialog again.
                if (!mIsDestroyDismiss && top == activity) {
                    CheckCategoryManager.getInstance(PostmanApplication.getAppContext())
                        .removeDialogListener(this);
                }
                mOnDismissListener?.onDismiss(it)
            }
            // Only a weak reference is kept; once it is cleared, dismissDialog finds nothing to
            // dismiss.
            mDialogRef = WeakReference(builder.create())
            mDialogRef?.get()?.show()

            Log.d(TAG, "+++++showDialogcoui_bottom_alert_dialogInternal activity=$activity")
        }else if(activity == null || activity.isFinishing || activity.isDestroyed){
            Log.e(TAG, "activity is destroyed! set mIsDestroyDismiss true")
            mIsDestroyDismiss = true;
        }

    }

    fun dismissDialog() {
        if(mHandler != null){
            Log.d(TAG,"-----dismissDialog" )
            CheckCategoryManager.getInstance(PostmanApplication.getAppContext())
                .removeDialogListener(this)
            // The listener is removed before the dismissal is posted, so a later destroy or
            // relaunch will not bring the dialog back.
            mHandler?.post{dismissDialogInternal()}
        }else{
            Log.d(TAG,"dismissDialog : mHandler is null")
        }

    }

    private fun dismissDialogInternal() {
        val dialog = mDialogRef?.get()
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            // Clearing the reference lets the next showDialog build a fresh dialog.
            mDialogRef = null
        }
    }

    override fun onActivityRelaunched() {
        Log.d(TAG, "onActivityRelaunched mIsDestroyDismiss=" + mIsDestroyDismiss)
        // if the activity was destroyed while the dialog was shown, recreate the dialog
        // and clear this flag.
        if (mIsDestroyDismiss) {
            mIsDestroyDismiss = false;
            // Drop the old reference so the isShowing check cannot stop the dialog from being
            // rebuilt.
            mDialogRef = null;
            // point the activity ref to the current activity
            val activity = PostmanApplication.CurrentActivityTracker.instance
                .currentActivity
            if (activity != null) mActivity = WeakReference(activity)
            showDialogInternal();
        }
    }

    override fun onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy")
        // Set the flag before dismissing, because the dismiss listener reads it to decide whether
        // to unregister.
        mIsDestroyDismiss = true
        dismissDialogInternal();
    }

    class Builder {
        /**
         * Every setter changes this one instance, and build returns it as is, so setters called
         * after build still change it.
         */
        private val mDialogWapper = RelaunchAlertDialogWapper()
        /**
         * Set the title using the given resource id.
         * @param title
         */
        fun setTitle(title: Int): Builder {
            mDialogWapper.mTitle = title
            return this
        }

        /**
         * Set the title using the given string.
         * @param title
         */
        fun setTitleText(title: String?): Builder {
            mDialogWapper.mTitleText = title
            return this
        }

        /**
         * Set the message using the given resource id.
         * @param message
         */
        fun setMessage(message: Int): Builder {
            mDialogWapper.mMessage = message
            return this
        }

        /**
         * Set the message using the given string.
         * @param message
         */
        fun setMessageText(message: String?): Builder {
            mDialogWapper.mMessageText = message
            return this
        }

        /**
         * Set the positive button using the given resource id.
         * @param positiveButton
         */
        fun setPositiveButton(positiveButton: Int): Builder {
            mDialogWapper.mPositiveButton = positiveButton
            return this
        }

        /**
         * Set the neutral button using the given resource id.
         * @param neutralButton
         */
        fun setNeutralButton(neutralButton: Int): Builder {
            mDialogWapper.mNeutralButton = neutralButton
            return this
        }

        /**
         * Set the negative button using the given resource id.
         * @param negativeButton
         */
        fun setNegativeButton(negativeButton: Int): Builder {
            mDialogWapper.mNegativeButton = negativeButton
            return this
        }

        /**
         * Sets whether the dialog is cancelable or not.  The default is false.
         * @param cancelable
         */
        fun setCancelable(cancelable: Boolean): Builder {
            mDialogWapper.mCancelable = cancelable
            return this
        }

        /**
         * Set a listener to be invoked when a button of the dialog is pressed.
         * @param listener
         */
        fun setOnClickListener(listener: DialogInterface.OnClickListener?): Builder {
            mDialogWapper.mOnClickListener = listener
            return this
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         * @param listener
         */
        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): Builder {
            mDialogWapper.mOnCancelListener = listener
            return this
        }

        /**
         * Sets the callback that will be called when the dialog is dismissed for any reason.
         * @param listener
         */
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder {
            mDialogWapper.mOnDismissListener = listener
            return this
        }

        /**
         *  set dialog type of coui
         */
        fun setDialogType(dialogType: Int): Builder {
            mDialogWapper.mDialogType = dialogType
            return this
        }

        /**
         *  build of RelaunchAlertDialogWapper
         */
        fun build(): RelaunchAlertDialogWapper {
            return mDialogWapper
        }
    }
}

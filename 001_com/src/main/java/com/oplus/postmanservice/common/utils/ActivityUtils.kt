/*
 * Tracks activities through lifecycle callbacks, which must be registered on the Application
 * before any query sees data. It keeps three lists: every created activity, the same minus two
 * screens matched by simple class name, and the activities currently resumed. Creation appends and
 * destruction removes, so the last element of a list is the newest activity still in it. The
 * finish methods close activities and prune the lists themselves instead of waiting for the
 * destroy callback.
 */
package com.oplus.postmanservice.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils

import java.util.LinkedList
import java.util.NoSuchElementException

/**
 * desc   : ActivityUtils
 */
@SuppressLint("StaticFieldLeak")
object ActivityUtils {
    private const val TAG = "ActivityUtils"

    /**
     * Compared against simpleName, so a class with this simple name in any package is kept out of
     * mActivityStack.
     */
    const val EMPTY_ACTIVITY_NAME = "EmptyActivity"

    //故障检测界面名称
    const val AFTER_SALE_DETECT_ACTIVITY_CLASS_NAME = "AfterSaleDetectActivity"

    private val mActivityStack: LinkedList<Activity> = LinkedList()

    @get:JvmStatic
    var aliveActivity: LinkedList<Activity>
        private set

    /**
     * 返回当前栈中的全部activity
     */
    val fullActivityStack: LinkedList<Activity> = LinkedList()

    init {
        aliveActivity = LinkedList()
    }

    @JvmStatic
    fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(mCallback)
    }

    @JvmStatic
    val isActivityStackEmpty: Boolean
        get() = mActivityStack.isEmpty()

    @JvmStatic
    fun hasActivity(clazz: Class<*>): Boolean {
        if (mActivityStack.isEmpty()) {
            return false
        }
        for (activity in mActivityStack) {
            if (activity.javaClass == clazz) {
                return true
            }
        }
        return false
    }

    /**
     * 只能获取在栈中的activity，如果没入栈的获取不到
     *
     * @return 当前处于顶端的activity
     */
    @JvmStatic
    val currentActivity: Activity?
        get() = try {
            // Returns the newest activity still in the stack, not necessarily the one in the
            // foreground; the catch returns null if last() finds the list empty.
            if (mActivityStack.isEmpty()) {
                null
            } else mActivityStack.last()
        } catch (exception: NoSuchElementException) {
            Log.e(TAG, "getCurrentActivity e:$exception")
            null
        }

    @JvmStatic
    val fullCurrentActivity: Activity?
        get() = try {
            if (fullActivityStack.isEmpty()) {
                null
            } else fullActivityStack.last()
        } catch (exception: NoSuchElementException) {
            Log.e(TAG, "getCurrentActivity e:$exception")
            null
        }

    @JvmStatic
    fun finishAll() {
        // Removes from the end, so newer activities are finished before older ones, and each
        // activity's task is removed as well.
        while (fullActivityStack.isNotEmpty()) {
            val activity: Activity =
                fullActivityStack.removeLast()
            activity.finishAndRemoveTask()
        }
        fullActivityStack.clear()
        // Both lists are emptied here, so the destroy callbacks that follow find nothing left to
        // remove.
        mActivityStack.clear()
    }

    @JvmStatic
    fun finishSpecificActivity(name: String) {
        // Iterates over a copy because the loop removes from the list. Unlike the filter in
        // onActivityCreated, the match uses the fully qualified name, and every matching instance
        // is finished.
        fullActivityStack.toList().forEach { activity ->
            if (name == activity.javaClass.name) {
                Log.w(TAG, "finish activity: $activity")
                // 传入名称找到对应的activity
                activity.finish()
                mActivityStack.remove(activity)
                fullActivityStack.remove(activity)
            }
        }
    }

    private val mCallback: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            fullActivityStack.add(activity)

            val className: String = activity.javaClass.simpleName

            // A match on either name returns early, leaving the activity only in
            // fullActivityStack, so currentActivity never returns it.
            if (TextUtils.equals(className, EMPTY_ACTIVITY_NAME) or
                TextUtils.equals(className, AFTER_SALE_DETECT_ACTIVITY_CLASS_NAME)
            ) {
                return
            }

            mActivityStack.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        // Added on resume and removed on pause, so this list holds only activities between those
        // two callbacks.
        override fun onActivityResumed(activity: Activity) {
            aliveActivity.add(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            aliveActivity.remove(activity)
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            mActivityStack.remove(activity)
            fullActivityStack.remove(activity)
        }
    }
}

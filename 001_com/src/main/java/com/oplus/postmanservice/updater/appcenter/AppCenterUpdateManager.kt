/*
 * Runs the app's update check against the app center service and the prompt that sends the user to
 * a market app. checkUpdate first consults cached SharedPrefs state: the last check time, the
 * cached version and two ignore flags. It also checks whether a request is in flight, then goes
 * through postCheckAppUpdate, which refreshes the privilege token via postToken before asking for
 * the version list. A found update is pushed to listeners and cached by markFoundedUpdate. The
 * dialog buttons either open the market through jumpToAppCenter, using a deeplink that carries the
 * cached token, or set the ignore flags that hasAlreadyChecked honours later.
 */
package com.oplus.postmanservice.updater.appcenter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.format.Formatter
import android.view.LayoutInflater
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.postmanservice.android.api.WorkHandlerUtil
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.SystemPropertiesUtils
import com.oplus.postmanservice.common.utils.SystemUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.updater.R
import com.oplus.postmanservice.updater.UpdateApiService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the only instance is the lazy sInstance returned by getInstance.
 */
class AppCenterUpdateManager private constructor() {
    /**
     * Holds whichever network subscription started last, either the token request or the update
     * request, and isChecking reads it.
     */
    private var mUpdateDisposable: Disposable? = null
    /**
     * Only assigned from prefs in postToken and only read there, so it mirrors
     * KEY_TOKEN_EXPIRE_TIME at the moment of the last call.
     */
    private var mTokenExpireTime: Long = 0

    /**
     * Overload for callers that need no callback about which button was pressed.
     */
    fun showUpdateDialog(context: Activity?, versionName: String?, size: Long) {
        showUpdateDialog(context, versionName, size, null)
    }

    fun showUpdateDialog(context: Activity?, versionName: String?, size: Long?, consumer: Consumer<String>?) {
        // A null context throws here, before any dialog is built, because of the non-null
        // assertion.
        val builder = COUIAlertDialogBuilder(context!!, com.support.dialog.R.style.COUIAlertDialog_Bottom)

        // Handler for the market path: it reports "yes" on the work handler, opens the market,
        // then tells the caller "jump-to-appcenter".
        builder.R(R.string.update_dialog_neutral_btn, { _, _ ->
            WorkHandlerUtil.getInstance().post {
                reportAppUpdateNotify("yes")
            }
            jumpToAppCenter(WeakReference(context))
            consumer?.accept("jump-to-appcenter")
        }, true)
        // Declining sets both ignore flags through ignoreUpdateCheckByUser(true). As a result,
        // later checks stay quiet for IGNORE_UPDATE_CHECK_TIME_INTERVAL, and this version code is
        // also suppressed by ignoreUpdate.
        builder.setNegativeButton(R.string.update_dialog_negative_btn) { dialog, _ ->
            WorkHandlerUtil.getInstance().post {
                reportAppUpdateNotify("no")
            }
            Log.i(TAG, "User has ignored this update.")
            ignoreUpdateCheckByUser(true)
            dialog.dismiss()
            consumer?.accept("dialog-dismiss")
        }

        builder.setTitle(R.string.update_dialog_title_appstore)
        // Not cancelable, so the dialog closes only through one of the two buttons.
        builder.setCancelable(false)

        val view = LayoutInflater.from(context).inflate(R.layout.layout_update_dialog_msg, null)
        val content: TextView = view.findViewById(R.id.tv_update_lable)
        content.setTextAppearance(com.support.appcompat.R.style.couiTextAppearanceBody)
        content.setTextColor(COUIContextUtil.a(context, com.support.appcompat.R.attr.couiColorLabelSecondary))
        // A null size is shown as 0, formatted as a human-readable file size.
        content.text = context.getString(R.string.update_dialog_label, versionName, Formatter.formatFileSize(context, size ?: 0L))
        builder.setView(view)
        builder.show()
    }

    /**
     * 清空已经发现的Update信息。
     */
    internal fun clearFoundedUpdate() {
        // Resets the cached version and the "ignored" flag, but leaves the "ignoring" flag and the
        // last check time as they were.
        Log.d(TAG, "Clear local update records.")
        SharedPrefsUtils.putString(KEY_LAST_APP_VERSION_NAME, "")
        SharedPrefsUtils.putLong(KEY_LAST_APP_VERSION_CODE, 0)
        SharedPrefsUtils.putLong(KEY_LAST_APP_APK_SIZE, 0)
        SharedPrefsUtils.putBoolean(KEY_LAST_APP_CENTER_UPDATE_IGNORED, false)
    }

    /**
     * 格式化Deeplink跳转链接。
     *
     * @return Deeplink跳转链接
     */
    private fun formatDeeplinkParams(): String {
        val pkg: String = ContextUtils.getContext().packageName
        // mutableMapOf keeps insertion order, so the parameters appear in the query in the order
        // they are put here.
        val params = mutableMapOf<String, String>()
        val deeplinkPrefix: String
        if (JudgeUtils.isExpVersion()) {
            params["atd"] = "true"
            params["pkg"] = pkg
            params["goback"] = "1"
            params["style"] = DETAIL_STYLE_1

            deeplinkPrefix = DEEP_LINK_PREFIX
        } else {
            params["atd"] = "true"
            params["id"] = pkg
            params["caller"] = pkg
            params["style"] = APP_CENTER_DETAIL_STYLE.toString()
            val token = SharedPrefsUtils.getString(KEY_TOKEN, "")
            params["token"] = token

            deeplinkPrefix = DEEP_LINK_PREFIX_LOCAL
        }
        val sb = StringBuilder("")
        //遍历过程
        for ((key, value) in params) {
            sb.append(key).append('=').append(value).append("&")
        }
        var query = sb.toString()
        // Drops the single trailing '&' left by the loop; an empty map would leave the bare
        // prefix.
        if (query.length > 1 && query.endsWith("&")) {
            query = query.substring(0, query.length - 1)
        }

        return deeplinkPrefix + query
    }

    /**
     * Brand checks run in order and the first match wins; an unmatched device sends an empty
     * channel.
     */
    private fun getChannel(): String {
        if (JudgeUtils.isOppo()) {
            return CHANNEL_OPPO
        }
        if (JudgeUtils.isOnePlus()) {
            return CHANNEL_ONEPLUS
        }
        if (JudgeUtils.isRealMe()) {
            return CHANNEL_REALME
        }
        return ""
    }

    /**
     * 判断当天是否已经检查过更新。
     *
     * @return true-当天已经检查过更新；false-当天未检查过更新。
     */
    private fun hasAlreadyChecked(): Boolean {
        // A missing timestamp reads as 0, so on first run the elapsed time is huge and the
        // interval checks below pass.
        val lastCheckTime = SharedPrefsUtils.getLong(KEY_LAST_APP_CENTER_CHECK_UPDATE_TIME, 0)
        val nowTime = System.currentTimeMillis()
        val lastAppVerName = SharedPrefsUtils.getString(KEY_LAST_APP_VERSION_NAME, "")

        // A cached update counts only if a name is stored and its code exceeds the same fixed code
        // the request sends. In that case listeners get updateFoundBefore from the cache before
        // any network call is made.
        if (lastAppVerName.isNotEmpty() && SharedPrefsUtils.getLong(KEY_LAST_APP_VERSION_CODE, 0) > 16000002L) {
            //从本地缓存中获取到了新版本信息，推送给所有监听者
            Log.d(TAG, "There has been an update, notify all listeners.")
            val dto = UpdateDto()
            dto.verName = SharedPrefsUtils.getString(KEY_LAST_APP_VERSION_NAME, "")
            dto.size = SharedPrefsUtils.getLong(KEY_LAST_APP_APK_SIZE, 0)
            notifyUpdateBefore(dto)

            //判断当前是否跳过更新检查
            val lastAppCenterUpdateIgnoring = SharedPrefsUtils.getBoolean(KEY_LAST_APP_CENTER_UPDATE_IGNORING, false)
            // Example: the user declined 3 days ago, and 3 days is less than the 15-day interval,
            // so this returns true. After 16 days the "ignoring" flag is cleared and false is
            // returned at once, skipping the daily check below.
            if (lastAppCenterUpdateIgnoring) {
                if (nowTime - lastCheckTime < IGNORE_UPDATE_CHECK_TIME_INTERVAL) {
                    //用户有意忽略更新检查，更新检查时间未到
                    Log.i(TAG, "The update is actively ignored by the user, check for updates after 15 days.")
                    return true
                } else {
                    //用户忽略检查的时间已到，解除忽略状态
                    Log.i(TAG, "Ignore update has expired and needs to be reactivated.")
                    ignoreUpdateCheckByUser(false)
                    return false
                }
            }
        } else {
            //无更新
            clearFoundedUpdate()
        }

        // Example: the last check was 5 hours ago, which is under UPDATE_CHECK_TIME_INTERVAL, so
        // this returns true and no request is made.
        if (nowTime - lastCheckTime < UPDATE_CHECK_TIME_INTERVAL) {
            Log.i(TAG, "Already checked for updates today.")
            return true
        }

        return false
    }

    /**
     * 判断用户是否忽略了更新。
     * 忽略了更新且没有更新版本的情况下，则不再显示更新提示。
     *
     * @param code 最新版本的版本号
     * @return 忽略更新的结果。true：已忽略更新；false：未忽略更新。
     */
    internal fun ignoreUpdate(code: Int): Boolean {
        val lastAppCenterUpdateIgnored = SharedPrefsUtils.getBoolean(KEY_LAST_APP_CENTER_UPDATE_IGNORED, false)
        val lastAppVerCode = SharedPrefsUtils.getLong(KEY_LAST_APP_VERSION_CODE, 0)

        // Example: the cached code is 16000010 and the ignored flag is set. A server code of
        // 16000010 is suppressed, while 16000011 gets through.
        val ignored = lastAppCenterUpdateIgnored && (lastAppVerCode >= code)
        if (ignored) {
            Log.i(TAG, "User ignored update and no newer version than the last time.")
        }

        return ignored
    }

    /**
     * 记录用户主动忽略了更新检查。
     *
     * @param ignore true：用户忽略更新检查；false：不忽略更新检查。
     */
    private fun ignoreUpdateCheckByUser(ignore: Boolean) {
        //和用户忽略更新的标识联动
        if (ignore) {
            SharedPrefsUtils.putBoolean(KEY_LAST_APP_CENTER_UPDATE_IGNORED, true)
        }

        //记录忽略状态
        SharedPrefsUtils.putBoolean(KEY_LAST_APP_CENTER_UPDATE_IGNORING, ignore)
    }

    /**
     * 是否正在检查更新。
     *
     * @return true-正在检查更新，false-未进行检查更新。
     */
    private fun isChecking(): Boolean {
        // No subscription yet means not checking; otherwise a request counts as running until it
        // completes, errors or is disposed.
        return mUpdateDisposable?.isDisposed?.not() ?: false
    }

    /**
     * 标记检查更新的时间（当前时间）。
     */
    internal fun markChecked() {
        Log.i(TAG, "Mark checked for updates today.")
        // Only called after a successful response or a mock. A failed request leaves the old time
        // in place, so the next checkUpdate tries again.
        SharedPrefsUtils.putLong(KEY_LAST_APP_CENTER_CHECK_UPDATE_TIME, System.currentTimeMillis())
    }

    /**
     * 缓存已经发现的Update信息。
     *
     * @param ud 更新对象
     */
    internal fun markFoundedUpdate(ud: UpdateDto) {
        Log.i(TAG, "Check for updates to discover new versions.")
        SharedPrefsUtils.putString(KEY_LAST_APP_VERSION_NAME, ud.verName)
        // The Int code is widened to Long to match how hasAlreadyChecked and ignoreUpdate read it
        // back.
        SharedPrefsUtils.putLong(KEY_LAST_APP_VERSION_CODE, ud.verCode.toLong())
        SharedPrefsUtils.putLong(KEY_LAST_APP_APK_SIZE, ud.size)
    }

    /**
     * 模拟检查更新流程。
     */
    private fun mockUpdate() {
        //标记已经完成了一次更新检查
        markChecked()


        val dto = UpdateDto()
        // Int.MAX_VALUE is higher than any real code, so hasAlreadyChecked will treat this cached
        // mock as a pending update on later calls.
        dto.verCode = Int.MAX_VALUE
        dto.verName = MOCK_VERSION_NAME
        dto.size = MOCK_APK_SIZE

        notifyUpdate(dto)
        markFoundedUpdate(dto)
    }

    /**
     * 通知所有监听者，应用有更新。
     */
    internal fun notifyUpdate(ud: UpdateDto) {
        Log.d(TAG, "Notify all listeners that a new version has been discovered.")
        // Every read and write of mListeners in this class is posted to WorkHandlerUtil's handler,
        // never done on the calling thread.
        WorkHandlerUtil.getInstance().post {
            for (listener in mListeners) {
                listener.updateFound(ud)
            }
        }
    }

    /**
     * 检查更新前，通知所有监听者，应用有更新。
     */
    private fun notifyUpdateBefore(ud: UpdateDto) {
        // Runs when hasAlreadyChecked finds a cached update, so listeners can show it without
        // waiting for the server.
        WorkHandlerUtil.getInstance().post {
            for (listener in mListeners) {
                listener.updateFoundBefore(ud)
            }
        }
    }

    internal fun onCheckAppUpdateFailed(consumer: Consumer<String>?, tr: Throwable) {
        // The consumer receives an empty string on failure, just as it does on success. A caller
        // cannot tell the two apart from the value alone.
        consumer?.accept("")

        Log.i(TAG, "onCheckAppUpdateFailed:$tr")
    }

    private fun postCheckAppUpdate(context: Context) {
        // The consumer passed to postToken is called whether the token was skipped, refreshed or
        // failed, so the update request below is sent in every case.
        postToken(context, Consumer {
            TaskThreadPoolUtils.getInstance().execute {
                val clientMeta = ClientMeta(
                    DeviceInfoUtils.getModel(),
                    DeviceInfoUtils.getAndroidVersion(),
                    SystemPropertiesUtils.getRegionMark(),
                    SystemUtils.getLanguage(),
                    getChannel(),
                    COUIVersionUtil.c().toString(),
                    SystemUtils.getStdID(context)
                )
                val requestInfo = mutableListOf<UpgradeRequestInfo>()
                val pkg = context.packageName
                // Asks about this app's own package only, sending the fixed code 16000002 as the
                // installed version.
                requestInfo.add(UpgradeRequestInfo(pkg, 16000002))
                val wrapRequestInfo = UpdateWrapRequestInfo(clientMeta, requestInfo)
                // The request runs on the io scheduler and results arrive on the main thread. The
                // Disposable is stored so isChecking can see the call is in flight.
                mUpdateDisposable = UpdateApiService.getInstance().checkAppUpdate(wrapRequestInfo)
                    .doOnError { tr ->
                        onCheckAppUpdateFailed(null, tr)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        // 标记已经完成了一次更新检查
                        markChecked()

                        // Only an entry for this package with a code above 16000002 counts;
                        // otherwise ud is null and the cache is cleared.
                        val ud = result.data?.firstOrNull { it.pkgName == context.packageName && it.verCode > 16000002 }
                        ud?.let {
                            //忽略过当前版本则不要发出通知
                            if (ignoreUpdate(it.verCode)) {
                                // An ignored version returns before notify, cache or clear,
                                // leaving the earlier cached record untouched.
                                return@subscribe
                            }

                            //通知所有监听者
                            notifyUpdate(ud)

                            //保存更新信息到本地缓存
                            markFoundedUpdate(ud)
                        }

                        if (ud == null) {
                            clearFoundedUpdate()
                        }

                    }, { tr ->
                        onCheckAppUpdateFailed(null, tr)
                    })
            }
        })
    }

    private fun reportAppUpdateNotify(result: String) {
        val map = hashMapOf<String, String>()
        map["result"] = result
        val context = ContextUtils.getContext()
        // Sends an "app_update_notify" event with the user's choice ("yes" or "no") under the key
        // "result".
        EventReporter.report(context, "app_update_notify", map)
    }

    /**
     * Call order matters: hasAlreadyChecked may push a cached update and reset ignore flags, and
     * it runs before the in-flight check and the debug branch.
     */
    fun checkUpdate() {
        //判断更新检查条件：
        // 1、当天没有检查过版本更新。
        // 2、有正在进行中的版本更新检查。
        val hasAlreadyChecked = hasAlreadyChecked()
        if (hasAlreadyChecked) {
            Log.i(TAG, "The update conditions are not met and the update is skipped.")
            return
        }
        if (isChecking()) {
            Log.i(TAG, "Checking for updates, so skipping.")
            return
        }

        // When the debug property is set, a mock update is recorded and no network call is made.
        val debugMode = SystemPropertiesUtils.getBoolean(DEBUG_UPDATE_TIME, false)
        if (debugMode) {
            //拦截调试模式
            Log.i(TAG, "Mocking update.")
            mockUpdate()
            return
        }

        val context = ContextUtils.getContext()
        postCheckAppUpdate(context)
    }

    fun jumpToAppCenter(activity: WeakReference<Activity>) {
        // If the activity has already been collected, nothing happens.
        val activityStrong = activity.get() ?: return
        val targetLink = formatDeeplinkParams()
        // 链接参数中含有token，日志中只输出链接前缀
        Log.d(TAG, "jumpToAppCenter targetLink:${targetLink.substringBefore('?')}")
        val uri = Uri.parse(targetLink)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val packageManager = activityStrong.packageManager
        try {
            // If the first market package is installed but disabled, no package is pinned and the
            // fallback is not tried. The intent is then left for the system to resolve.
            var packageInfo: PackageInfo? = packageManager.getPackageInfo(PACKAGE_OPPO_MARKET, 0)
            if (null != packageInfo && null != packageInfo.applicationInfo) {
                val enabled = packageInfo.applicationInfo?.enabled ?: false
                if (enabled) {
                    intent.setPackage(PACKAGE_OPPO_MARKET)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            try {
                Log.d(TAG, "op market is invalid")
                // Reached only when the first market package is not installed at all.
                var packageInfo: PackageInfo? = packageManager.getPackageInfo(PACKAGE_HEYTAP_MARKET, 0)
                if (null != packageInfo && null != packageInfo.applicationInfo) {
                    val enabled = packageInfo.applicationInfo?.enabled ?: false
                    if (enabled) {
                        intent.setPackage(PACKAGE_HEYTAP_MARKET)
                    }
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                Log.d(TAG, "heytap market is invalid")
            }
        }
        try {
            // A missing handler for the link is only logged, so a device with neither market fails
            // quietly.
            activityStrong.startActivityForResult(intent, MARKET_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            Log.d(TAG, "activity not found")
        }
    }

    fun postToken(context: Context, consumer: Consumer<String>?) {
        mTokenExpireTime = SharedPrefsUtils.getLong(KEY_TOKEN_EXPIRE_TIME, 0)
        //距离过期时间大于10分钟，不在请求token
        if (mTokenExpireTime - System.currentTimeMillis() > TOKEN_EXPIRE_TIME_TOLERANCE) {
            consumer?.accept("")
            return
        }
        TaskThreadPoolUtils.getInstance().execute {
            val privilegeRequestInfo = PrivilegeRequestInfo(context.packageName, listOf(context.packageName))
            // This overwrites mUpdateDisposable, so isChecking reports the token request while it
            // is running.
            mUpdateDisposable = UpdateApiService.getInstance().requestPrivilege(privilegeRequestInfo)
                .doOnError {
                    onCheckAppUpdateFailed(null, it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    // 结果中含有token，不输出到日志
                    Log.d(TAG, "postToken result received")
                    // From the entries for this package, takes the first one whose detailStyle
                    // matches the style used in the deeplink. If none matches, the stored token is
                    // kept as it was.
                    val privilegeDto = result.data?.get(context.packageName)?.firstOrNull {
                        it.detailStyle == APP_CENTER_DETAIL_STYLE
                    }
                    privilegeDto?.let {
                        // The expiry is compared with System.currentTimeMillis in the next call,
                        // so it is treated as epoch milliseconds.
                        SharedPrefsUtils.putLong(KEY_TOKEN_EXPIRE_TIME, it.expire)
                        SharedPrefsUtils.putString(KEY_TOKEN, it.dynamicToken)
                    }
                    consumer?.accept("")
                }, {
                    onCheckAppUpdateFailed(consumer, it)
                })
        }
    }

    /**
     * 注册版本更新监听。
     */
    fun registerUpdateListener(listener: AppCenterUpdateListener) {
        Log.d(TAG, "registerUpdateListener")
        // Add and remove are posted rather than done directly, so they cannot run in the middle of
        // a notify loop on that handler.
        WorkHandlerUtil.getInstance().post { mListeners.add(listener) }
    }

    /**
     * 撤销版本更新监听。
     */
    fun unregisterUpdateListener(listener: AppCenterUpdateListener) {
        Log.d(TAG, "unregisterUpdateListener")
        WorkHandlerUtil.getInstance().post { mListeners.remove(listener) }
    }

    companion object {
        const val TAG = "AppCenterUpdateManager"
        /**
         * Passed to startActivityForResult when opening the market.
         */
        private const val MARKET_REQUEST_CODE = 4168

        private const val MOCK_VERSION_NAME = "8.8.8"
        private const val MOCK_APK_SIZE = 38800000L

        private const val PACKAGE_OPPO_MARKET = "com.oppo.market"
        private const val PACKAGE_HEYTAP_MARKET = "com.heytap.market"
        private const val DEEP_LINK_PREFIX = "oaps://mk/dt?"
        private const val DEEP_LINK_PREFIX_LOCAL = "market://details?"

        private const val DETAIL_STYLE_1 = "1"
        /**
         * This var matches the Int detailStyle in postToken; in the local link it is turned into a
         * string.
         */
        internal var APP_CENTER_DETAIL_STYLE = 4

        private const val KEY_LAST_APP_CENTER_UPDATE_IGNORED = "key_last_app_center_update_ignored"
        private const val KEY_LAST_APP_CENTER_UPDATE_IGNORING = "key_last_app_center_update_ignoring"
        private const val KEY_LAST_APP_CENTER_CHECK_UPDATE_TIME = "key_last_app_center_check_update_time"
        const val KEY_LAST_APP_VERSION_NAME = "key_last_app_version_name"
        const val KEY_LAST_APP_VERSION_CODE = "key_last_app_version_code"
        const val KEY_LAST_APP_APK_SIZE = "key_last_app_apk_size"

        private const val DEBUG_TOKEN = "debug_token"
        private const val KEY_TOKEN = "key_token"
        private const val KEY_TOKEN_EXPIRE_TIME = "key_token_expire_time"

        private const val DEBUG_UPDATE_TIME = "debug_update_time" //bool value
        private const val CHANNEL_OPPO = "2101"
        private const val CHANNEL_ONEPLUS = "2106"
        private const val CHANNEL_REALME = "4101"

        // 下次检查更新的时间间隔
        internal var UPDATE_CHECK_TIME_INTERVAL = 24 * 60 * 60 * 1000L // 一天

        internal var IGNORE_UPDATE_CHECK_TIME_INTERVAL = 15 * 24 * 60 * 60 * 1000L // 十五天

        /**
         * postToken refreshes the token once fewer than this many milliseconds remain before
         * expiry.
         */
        private var TOKEN_EXPIRE_TIME_TOLERANCE = 10 * 60 * 1000L //10分钟容差

        /**
         * 更新观察者列表
         */
        private val mListeners = ArrayList<AppCenterUpdateListener>()

        private val sInstance: AppCenterUpdateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val debugMode = SystemPropertiesUtils.getBoolean(DEBUG_UPDATE_TIME, false)
            // Read once, when the instance is first created. In debug mode checks repeat after one
            // minute and the ignore period lasts two minutes.
            if (debugMode) {
                //拦截调试模式
                UPDATE_CHECK_TIME_INTERVAL = 1000 * 60L
                IGNORE_UPDATE_CHECK_TIME_INTERVAL = 1000 * 60L * 2
            }
            AppCenterUpdateManager()
        }

        @JvmStatic
        fun getInstance(): AppCenterUpdateManager {
            // The first call builds the instance under a lock and applies the debug intervals;
            // later calls return the same object.
            return sInstance
        }
    }
}

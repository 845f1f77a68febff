/*
 * Keeps a process-wide key/value configuration table that is filled from a remote region-config
 * request, and stores a JSON copy and a fetch timestamp in shared preferences. init runs once: it
 * loads the cached JSON if it is under seven days old, and otherwise starts a background fetch
 * that retries with growing delays. A successful response is written to preferences, both as one
 * JSON string and key by key, then merged into the concurrent map that the getters read.
 * loadConfig lets callers wait for a fetch while the map is still empty, and every failure is
 * logged and reported as an event.
 */
package com.oplus.postman.networkconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.toJson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

/**
 *@Description data update manager
 */

class RemoteConfigManager private constructor() {
    companion object {
        private const val TAG = "RemoteConfigManager"

        /**
         * Retries after the first failure, so there are up to three attempts with waits of 1 and
         * then 2 seconds between them.
         */
        private const val REQUEST_RETRY_TIME = 2

        private val sInstance: RemoteConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RemoteConfigManager()
        }

        @JvmStatic
        fun getInstance() = sInstance

        private const val KEY_LAST_NETWORK_CONFIG_UPDATE_TIME = "key_last_network_config_update_time"
        private const val KEY_NETWORK_CONFIG_CACHE = "key_network_config_cache"

        // 配置更新检查间隔（7天）
        private const val NETWORK_CONFIG_UPDATE_CHECK_TIME: Long = 7 * 24 * 60 * 60 * 1000

        private const val CODE_UNKNOWN = "unknown"
    }

    /**
     * Set at the start of init, so later getters skip init even while the fetch started there is
     * still running or has failed.
     */
    @Volatile
    private var mInit = false

    // 配置数据缓存 (key, value)
    private val mNetworkConfigMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    /**
     * 云端下发json --> 配置map
     */
    private fun jsonToConfigMap(dataJson: String?) {
        // A null JSON leaves both the map and the preferences unchanged.
        if (null == dataJson) {
            return
        }

        // With a Map<String, Any> target, Gson returns JSON numbers as Double and nested objects
        // as maps.
        val jsonMap = Gson().fromJson<Map<String, Any>>(
            dataJson,
            object : TypeToken<Map<String, Any>>() {}.type
        )!!

        if (jsonMap.isEmpty()) {
            return
        }

        //逐项写入本地存储
        for ((key, value) in jsonMap) {
            // Each entry is also stored under its own key, in addition to the whole-JSON cache.
            SharedPrefsUtils.put(key, value)
        }
        // putAll merges the new entries, so keys missing from newer data keep their earlier
        // values.
        mNetworkConfigMap.putAll(jsonMap)
    }

    /**
     * 加载远端配置数据，保存至本地缓存，并更新配置表
     */
    private fun loadRemoteConfig(emitter: ObservableEmitter<Unit>?) {
        val observable = RemoteConfigApiServer.requestRegionConfig()
        // subscribeOn(io) makes this method return at once, and the result is handled later on an
        // IO thread.
        retryRequest(observable, REQUEST_RETRY_TIME).subscribeOn(Schedulers.io()).subscribe({
            // Only this response code counts as success, and any other code takes the error
            // branch.
            if (it.code == "000000") {
                it.data?.apply {
                    Log.d(TAG, "loadRemoteConfig success, data = ${toJson()}")
                    //更新最新数据更新时间
                    SharedPrefsUtils.putLong(KEY_LAST_NETWORK_CONFIG_UPDATE_TIME, System.currentTimeMillis())

                    //刷新配置缓存
                    val dataJson = it.data.toJson()
                    // init parses this whole-data JSON on later starts while it is under seven
                    // days old.
                    SharedPrefsUtils.putString(KEY_NETWORK_CONFIG_CACHE, dataJson)
                    jsonToConfigMap(dataJson)
                    //通知客户端配置更新
                    emitter?.onNext(Unit)
                    // The emitter is null when init calls this method, so only loadConfig gets
                    // notified.
                    emitter?.onComplete()
                } ?: run {
                    loadRemoteConfigError(it.code, "data is null")
                    emitter?.onError(Exception("data is null"))
                }
            } else {
                loadRemoteConfigError(it.code, it.msg)
                emitter?.onError(Exception(it.msg))
            }
        }, {
            // Transport errors reach this point only after the retries are used up, and they are
            // reported with CODE_UNKNOWN.
            loadRemoteConfigError(CODE_UNKNOWN, it.message)
            emitter?.onError(it)
        })
    }

    /**
     * 处理区域配置错误信息
     */
    private fun loadRemoteConfigError(errCode: String, msg: String?) {
        Log.e(TAG, "loadRemoteConfigError : code = $errCode, msg = $msg")
        //异常事件上报
        reportLoadRemoteConfigError(errCode, msg)
    }

    /**
     *  异常事件上报
     */
    private fun reportLoadRemoteConfigError(errCode: String, errorInfo: String?) {
        val builder = EventReporter.Builder("diag_type", "region_getconfig_fail")
            .setLogMap("error_info", errorInfo)
            .setLogMap("error_code", errCode)
        builder.report()
    }

    /**
     * 失败重试机制，基于Rxjava
     * @param observable 当前被观察者
     * @param retryTimes 失败重试次数
     */
    private fun <T : Any> retryRequest(observable: Observable<T>, retryTimes: Int): Observable<T> {

        // Failures are zipped with 1..3: failures 1 and 2 wait 1s and 2s before the next
        // subscription, and failure 3 is passed on as the error.
        return observable.retryWhen { errors ->
            errors.zipWith(Observable.range(1, retryTimes + 1)) { error, times ->
                if (times < retryTimes + 1) {
                    //retry
                    Log.d(TAG, "retryRequest : retryCount = $times, times = $retryTimes")
                    Observable.timer(times.toLong(), TimeUnit.SECONDS)
                } else {
                    //give up
                    Observable.error<Long>(error)
                }
            }.flatMap { it }
        }
    }

    /**
     * 获取本地配置实例
     */
    fun <T> getConfigByKey(key: String?): T? {
        // The first access starts init, which may only begin an asynchronous fetch.
        if (!mInit) {
            init()
        }
        if (null == key) {
            return null
        }
        // If there was no usable cache, the map stays empty until the background fetch finishes,
        // so this returns null until then.
        val value = mNetworkConfigMap[key]
        return value as? T?
    }

    /**
     * 获取本地String配置数据
     */
    fun getStringConfigByKey(key: String?, defValue: String): String {
        if (!mInit) {
            init()
        }
        if (null == key) {
            return defValue
        }
        // Values are converted with toString, so a JSON number 3 parsed by Gson comes back as
        // "3.0".
        return mNetworkConfigMap[key]?.toString() ?: defValue

    }


    fun init() {
        if (mInit) {
            Log.d(TAG, "init already called")
            return
        }
        mInit = true
        // An empty default means no cache has been saved yet.
        val localConfigCache = SharedPrefsUtils.getString(KEY_NETWORK_CONFIG_CACHE, "")!!
        if (localConfigCache.isNotEmpty()) {
            Log.d(TAG, "localConfigCache is not empty, start to check update time")
            // 获取上次更新时间
            val lastUpdateTime = SharedPrefsUtils.getLong(KEY_LAST_NETWORK_CONFIG_UPDATE_TIME, 0L)
            val curUpdateTime = System.currentTimeMillis()
            // For example, a cache written 8 days ago is refetched. It is not loaded into the map
            // meanwhile, so getters see no values until the fetch succeeds.
            if (curUpdateTime - lastUpdateTime > NETWORK_CONFIG_UPDATE_CHECK_TIME) {
                Log.d(TAG, "local config is overtime, which need to check update")
                loadRemoteConfig(null)
            } else {
                jsonToConfigMap(localConfigCache)
            }
        } else {
            Log.d(TAG, "local config is empty, start to load remote data")
            loadRemoteConfig(null)
        }
    }

    /**
     * 保证数据加载完毕
     */
    fun loadConfig(): Observable<Unit> {
        if (!mInit) init()
        // Any non-empty map is treated as loaded, whether it came from the cache or from a fetch.
        if (mNetworkConfigMap.isNotEmpty()) {
            return Observable.just(Unit)
        }

        val future = CompletableFuture<Unit>()
        // Starts a separate fetch, independent of any fetch already started by init.
        Observable.create<Unit> { emitter ->
            loadRemoteConfig(emitter)
        }.subscribeOn(Schedulers.io())
            .subscribe({
                future.complete(Unit)
            }, {
                future.completeExceptionally(it)
            })
        // fromFuture blocks the subscribing thread until the future completes and passes fetch
        // errors on to the subscriber.
        return Observable.fromFuture(future)
    }
}

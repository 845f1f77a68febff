/*
 * Singleton that sends fault-tree config and rule queries through a Retrofit FaultTreeConfigApi
 * and adds a use_for header to each request. The base URL is chosen once, when the instance is
 * built. It is the ftm_update_url system property when ftm_debug is "true", and the built-in host
 * otherwise. The header value is read from the ftm_param_test property on first use and then
 * reused.
 */
package com.oplus.postmanservice.faulttree.update;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.faulttree.bean.FaultTreeConfig;
import com.oplus.postmanservice.lib.RetrofitHelper;
import com.oplus.postmanservice.lib.result.Result;
import com.oplus.wrapper.os.SystemProperties;

import io.reactivex.rxjava3.core.Observable;

public class FaultTreeConfigApiService {
    private static final String TAG = "FaultTreeConfig";

    private static final String HOST = "https://config-server.example/";

    private final FaultTreeConfigApi mConfigApi;

    private static final String ENVIRONMENT_DEBUG = "ftm_debug";
    private static final String ENVIRONMENT_URL = "ftm_update_url";
    private static final String ENVIRONMENT_DEBUG_FLOG = "true";

    private static final String ENVIRONMENT_PARAM_TEST = "ftm_param_test";
    private String mUserFor;
    private FaultTreeConfigApiService() {
        final String host = getHost();
        Log.i(TAG, "host=" + host);
        mConfigApi = (FaultTreeConfigApi) RetrofitHelper.createService(FaultTreeConfigApi.class, host);
    }

    private String getHost() {
        String debug = SystemProperties.get(ENVIRONMENT_DEBUG, "");
        Log.i(TAG, "debug=" + debug);
        // Only the exact string "true" enables the override, and an unset ftm_update_url still
        // falls back to HOST.
        if (ENVIRONMENT_DEBUG_FLOG.equals(debug)) {
            return SystemProperties.get(ENVIRONMENT_URL, HOST);
        }
        return HOST;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the service and its
     * Retrofit client are created lazily and only once, and JVM class initialization guards
     * concurrent callers.
     */
    public static class SingletonHolder {
        private static final FaultTreeConfigApiService INSTANCE = new FaultTreeConfigApiService();

        private SingletonHolder() {}

        public static FaultTreeConfigApiService get() {
            return INSTANCE;
        }
    }

    public static FaultTreeConfigApiService getInstance() {
        return SingletonHolder.get();
    }

    private String getUserFor() {
        // An unset property yields "", which is cached as well, so later property changes are
        // never seen.
        if (mUserFor == null) {
            mUserFor = SystemProperties.get(ENVIRONMENT_PARAM_TEST, "");
        }
        Log.i(TAG, "use_for=" + mUserFor);
        return mUserFor;
    }

    /**
     * check update
     * @param configParam param for config
     */
    public Observable<Result<FaultTreeConfig>> checkUpdate(ConfigParam configParam) {
        // Returns the Retrofit Observable, and no request is sent until it is subscribed.
        return mConfigApi.checkFaultTreeUpdate(getUserFor(), configParam);
    }

    /**
     * get faulttree rule data
     * @param getRuleParam param for rule query
     */
    public Observable<Result<FaultTreeRuleData>> getFaultTreeRule(GetRuleParam getRuleParam) {
        return mConfigApi.getFaultTreeRule(getUserFor(), getRuleParam);
    }
}

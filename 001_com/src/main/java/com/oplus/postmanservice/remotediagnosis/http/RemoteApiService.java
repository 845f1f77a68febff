/*
 * Builds the authorize and verify calls against the remote diagnosis server and returns them as
 * Observables subscribed on the io scheduler. Both public calls follow one pattern. If a server
 * URL is known and the interceptor already exists, they use the cached Retrofit API, building it
 * on demand. Otherwise they load the remote configuration first and rebuild the API with the URL
 * read after loading. The API and interceptor fields are shared across calls and filled lazily.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import android.text.TextUtils;

import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.lib.RetrofitHelper;
import com.oplus.postmanservice.remotediagnosis.util.Utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RemoteApiService {
    /**
     * Sent as the app name in every authorization request.
     */
    private static final String CUR_APP_NAME = "HealthCheck";

    private static final String EMPTY_STRING = "";

    /**
     * Null until the constructor builds it in the dev, dev2 or test2 environments, or until a
     * later call builds it.
     */
    private RemoteApi mRemoteApi;

    /**
     * Whether this is set decides the path: while it is null, every call goes through
     * configuration loading.
     */
    private RemoteInterceptor mRemoteInterceptor;

    private RemoteApiService() {
        // Outside these three environments both fields stay null, so the first request takes the
        // config-loading path. For example, in any other environment the first sendVerifyCode call
        // loads the config and creates the interceptor. Later calls with a non-empty URL then
        // reuse it on the direct path.
        if (Utils.isDevEnvironment() || Utils.isDev2Environment() || Utils.isTest2Environment()) {
            mRemoteInterceptor = new RemoteInterceptor();
            mRemoteApi = RetrofitHelper.createService(RemoteApi.class, HttpHelper.getServerUrl(),
                mRemoteInterceptor);
        }
    }

    public static RemoteApiService getInstance() {
        return SingletonHolder.getInstance();
    }

    public void clearCryptor() {
    }

    public Observable<RemoteResult<String>> sendUserAuthorizationCredentials(String operation, String openId) {
        AuthorizeParam authorizeParam = new AuthorizeParam();
        authorizeParam.setAppName(CUR_APP_NAME);
        authorizeParam.setVersion(JudgeUtils.getCurAppVersion(ContextUtils.getContext()));
        authorizeParam.setOperation(operation);
        // Milliseconds since the epoch, as a decimal string.
        authorizeParam.setTimestamp(String.valueOf(System.currentTimeMillis()));
        authorizeParam.setOpenId(openId);

        String serverUrl = HttpHelper.getServerUrl();
        RemoteInterceptor interceptor = mRemoteInterceptor;

        // Both a non-empty URL and an existing interceptor are needed. An empty URL alone sends
        // the call through configuration loading, even if the API is already built.
        if (!TextUtils.isEmpty(serverUrl) && interceptor != null) {
            if (mRemoteApi == null) {
                mRemoteApi = RetrofitHelper.createService(RemoteApi.class, serverUrl, interceptor);
            }

            return mRemoteApi.authorize(authorizeParam).subscribeOn(Schedulers.io());
        }

        // load the remote config first so that the server url is known
        return RemoteConfigManager.getInstance().loadConfig()
            .flatMap(unit -> {
                // Runs after the configuration has loaded. The API is rebuilt every time this path
                // is taken, so it uses the URL read now rather than the one read before loading.
                if (mRemoteInterceptor == null) {
                    mRemoteInterceptor = new RemoteInterceptor();
                }

                mRemoteApi = RetrofitHelper.createService(RemoteApi.class,
                    HttpHelper.getServerUrl(), mRemoteInterceptor);

                return mRemoteApi.authorize(authorizeParam).subscribeOn(Schedulers.io());
            })
            .subscribeOn(Schedulers.io());
    }

    public Observable<RemoteResult<ConnectInfo>> sendVerifyCode(String verifyCode) {
        VerifyParam verifyParam = new VerifyParam(verifyCode);

        String serverUrl = HttpHelper.getServerUrl();
        RemoteInterceptor interceptor = mRemoteInterceptor;
        // Same two-path choice as the authorization call: use the cached API when the URL and
        // interceptor are ready, otherwise load the configuration first.
        if (!TextUtils.isEmpty(serverUrl) && interceptor != null) {
            if (mRemoteApi == null) {
                mRemoteApi = RetrofitHelper.createService(RemoteApi.class, serverUrl, interceptor);
            }

            return mRemoteApi.verify(verifyParam).subscribeOn(Schedulers.io());
        }

        // load the remote config first so that the server url is known
        return RemoteConfigManager.getInstance().loadConfig()
            .flatMap(unit -> {

                if (mRemoteInterceptor == null) {
                    mRemoteInterceptor = new RemoteInterceptor();
                }

                mRemoteApi = RetrofitHelper.createService(RemoteApi.class,
                    HttpHelper.getServerUrl(), mRemoteInterceptor);

                return mRemoteApi.verify(verifyParam).subscribeOn(Schedulers.io());
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, on the first getInstance
     * call, so the private constructor runs once.
     */
    public static class SingletonHolder {
        private static final RemoteApiService INSTANCE = new RemoteApiService();

        private SingletonHolder() {
        }

        public static RemoteApiService getInstance() {
            return INSTANCE;
        }
    }
}

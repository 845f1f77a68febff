/*
 * Process-wide gateway to UpdateApi. Construction picks the server base URL from system properties
 * and builds the Retrofit service once. Each request method then adds the use_for header value
 * before delegating to the matching UpdateApi call.
 */
package com.oplus.postmanservice.updater;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.lib.RetrofitHelper;
import com.oplus.postmanservice.updater.appcenter.PrivilegeDtoResult;
import com.oplus.postmanservice.updater.appcenter.PrivilegeRequestInfo;
import com.oplus.postmanservice.updater.appcenter.UpdateWrapRequestInfo;
import com.oplus.postmanservice.updater.appcenter.UpdateDtoResult;
import com.oplus.postmanservice.updater.plugin.PluginParam;
import com.oplus.postmanservice.updater.plugin.PluginResult;
import com.oplus.wrapper.os.SystemProperties;

import io.reactivex.rxjava3.core.Observable;

public class UpdateApiService {

    /**
     * The nested holder makes the shared instance get created when the holder class first loads,
     * on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final UpdateApiService instance = new UpdateApiService(null);

        public static UpdateApiService getInstance() {
            return instance;
        }
    }

    public static UpdateApiService getInstance() {
        return SingletonHolder.getInstance();
    }

    public final UpdateApi updateApi;
    public String useFor;

    /**
     * The tag argument is ignored; the holder calls this with null and it only delegates to the
     * no-argument constructor.
     */
    public UpdateApiService(UpdateServiceTag tag) {
        this();
    }

    public UpdateApiService() {
        // The URL is read once here, so changing the debug properties later does not affect an
        // already built instance.
        String url = getServerUrl();
        Log.i("Plugin", "host=" + url);
        updateApi = RetrofitHelper.createService(UpdateApi.class, url);
    }

    public Observable<PrivilegeDtoResult> requestPrivilege(PrivilegeRequestInfo requestInfo) {
        return updateApi.getPrivilegeToken(getUseFor(), requestInfo);
    }

    public Observable<UpdateDtoResult> checkAppUpdate(UpdateWrapRequestInfo requestInfo) {
        return updateApi.checkAppUpdate(getUseFor(), requestInfo);
    }

    public Observable<PluginResult> checkPluginUpdate(PluginParam param) {
        return updateApi.checkPluginUpdate(getUseFor(), param);
    }

    /**
     * The plugin_update_url override is used only when plugin_debug is exactly "true"; any other
     * value, including empty, selects the fixed default URL.
     */
    public final String getServerUrl() {
        String pluginDebug = SystemProperties.get("plugin_debug", "");
        Log.i("Plugin", "pluginDebug=" + pluginDebug);
        if ("true".equals(pluginDebug)) {
            return SystemProperties.get("plugin_update_url", "https://dfs-server.example/");
        } else {
            return "https://dfs-server.example/";
        }
    }

    /**
     * Reads plugin_param_test on the first call and caches it in useFor, so later property changes
     * are not seen while the cached value is non-null.
     */
    public final String getUseFor() {
        if (useFor == null) {
            //Get useFor param, only used in test
            useFor = SystemProperties.get("plugin_param_test", "");
        }
        Log.i("Plugin", "use_for=" + useFor);
        return useFor;
    }

}

/*
 * Loads the self-service menu in the background and publishes it through a LiveData held by a
 * lazily created singleton. requestMenu wraps loadMenu in an Observable on an io thread, and each
 * menu that is emitted is posted to menuLiveData for observers. loadMenu chooses its path from
 * isInterceptByConfig: it either waits for RemoteConfigManager.loadConfig to emit before calling
 * SelfServiceRequest.getMenu, or calls getMenu at once.
 */
package com.oplus.postmanservice.self.util;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.self.request.SelfServiceRequest;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SettingUtils {

    private final static String TAG = "SettingUtils";

    /**
     * Created on first getInstance call; the synchronized getter keeps concurrent first calls from
     * making two instances.
     */
    public static SettingUtils sInstance;

    public final MutableLiveData menuLiveData = new MutableLiveData<>();

    public static synchronized SettingUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SettingUtils();
        }
        return sInstance;
    }

    public MutableLiveData getMenuLiveData() {
        return menuLiveData;
    }

    /**
     * True for a non-system user, for a device matching neither isOppo nor isOnePlus, or when
     * isExpVersion holds. For example, a system user on an isOppo device where isExpVersion is
     * false gets false, so the menu is read directly.
     */
    public final boolean isInterceptByConfig() {
        Context context = ContextUtils.getContext();
        boolean isSystemUser = JudgeUtils.isSystemUser(context);
        if (!isSystemUser) {
            return true;
        }
        return !(JudgeUtils.isOppo() || JudgeUtils.isOnePlus()) || JudgeUtils.isExpVersion();
    }

    @SuppressLint("CheckResult")
    public void loadMenu(@NonNull ObservableEmitter emitter) {
        if (isInterceptByConfig()) {
            Log.d(TAG, "isInterceptByConfig is true, start to loadConfig");
            // The menu is emitted and the emitter completed only after loadConfig emits, and a
            // loadConfig error reaches emitter.onError, which requestMenu logs.
            RemoteConfigManager.getInstance().loadConfig().subscribeOn(Schedulers.io())
                    .subscribe(
                            unit -> {
                                emitter.onNext(SelfServiceRequest.getMenu());
                                emitter.onComplete();
                            },
                            emitter::onError
                    );
        } else {
            Log.d(TAG, "isInterceptByConfig is false, start to getMenu");
            emitter.onNext(SelfServiceRequest.getMenu());
            emitter.onComplete();
        }
    }

    @SuppressLint("CheckResult")
    public void requestMenu() {
        // postValue is used because results arrive on a Schedulers.io() thread. Errors are only
        // logged, so menuLiveData keeps its previous value.
        Observable.create(this::loadMenu)
                .subscribeOn(Schedulers.io())
                .subscribe(menuLiveData::postValue, e ->
                        Log.e(TAG, "get menu fail " + e.getMessage())
                );
    }
}

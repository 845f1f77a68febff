/*
 * Connects the host app to a detect-and-repair service inside a plugin and turns each call into an
 * RxJava stream. init must run first, because the stored context is what the lazy bind uses. Each
 * detect, repair, cancel or request call runs ensureConnected on the io thread. That call sets a
 * fresh latch, waits for the plugin to be ready, binds, and blocks until onServiceConnected wraps
 * the binder and releases the latch. Service callbacks feed the emitter. enter separately launches
 * the plugin UI, guarded by the isLoading flag. disconnect asks the service to stop and, on a
 * "true" reply, stops launched apps.
 */
package com.oplus.postmanservice.detectrepair.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;

import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.JsonExtKt;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.api.DetectRepairController;
import com.oplus.postmanservice.detectrepair.api.DetectRepairException;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand;
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand;
import com.oplus.postmanservice.detectrepair.api.requst.RequestData;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.plugin.manager.PluginHelper;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.loader.PluginServiceConnection;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide singleton bridging to the plugin's DetectRepairService. Every operation returns a
 * cold Observable running on Schedulers.io(), and the first operation binds the service lazily
 * through ensureConnected.
 */
public class DetectRepairManager {
    private static final String TAG = "DetectRepairManager";
    /**
     * Set by init; ensureConnected binds with this context, so init must run before the first
     * operation that needs the service.
     */
    public Context mContext;
    /**
     * Non-null only after onServiceConnected and until onServiceDisconnected; volatile so the
     * unlocked first check in ensureConnected sees the value written from the connection callback.
     */
    public volatile DetectRepairController mDetectRepairController;
    public final PluginHelper mPluginHelper;
    /**
     * Optional caller listener, held weakly, that is told of disconnects; once the caller drops
     * it, disconnect notices are skipped.
     */
    public WeakReference<ServiceConnection> serviceConnectionRef;
    /**
     * Replaced with a new one-count latch on every bind attempt; awaitConnection waits on
     * whichever latch is current and onServiceConnected releases it.
     */
    public final AtomicReference<CountDownLatch> connectLatch = new AtomicReference<>();
    /**
     * Blocks repeat enter calls while a plugin launch is showing its loading view; cleared when
     * the view closes or entry fails.
     */
    public boolean isLoading = false;

    /**
     * Holder idiom: INSTANCE is built on first access to this class, and JVM class initialisation
     * makes that single construction thread-safe.
     */
    public static class SingletonHolder {
        public static final DetectRepairManager INSTANCE = new DetectRepairManager(null);

        public static DetectRepairManager getInstance() {
            return INSTANCE;
        }
    }

    public DetectRepairManager() {
        this.serviceConnectionRef = null;
        this.mPluginHelper = PluginHelper.getInstance();
    }

    /**
     * Marker argument is ignored; it only gives a distinct signature that delegates to the no-arg
     * constructor.
     */
    public DetectRepairManager(DefaultConstructorMarker marker) {
        this();
    }

    public final void bindService(Context context) {
        Log.i(TAG, "bindDetectRepairService");
        // The new latch must exist before binding starts, so that onServiceConnected counts down
        // the same latch awaitConnection is about to wait on.
        this.connectLatch.set(new CountDownLatch(1));
        // Blocks until the plugin helper is prepared, since the plugin zip path is read on the
        // next lines.
        this.mPluginHelper.awaitPrepared();
        Log.i(TAG, "awaitPrepared");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PLUGIN_ZIP_PATH", this.mPluginHelper.getPluginZipFile().getAbsolutePath());
        bundle.putString("KEY_PLUGIN_PART_KEY", "detectrepair-plugin");
        bundle.putString("KEY_SERVICE_CLASSNAME", "com.oplus.postmanservice.detectrepair.plugin.DetectRepairService");
        this.mPluginHelper.bindPluginService(context, 1007L, bundle, new PluginServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(DetectRepairManager.TAG, "onServiceConnected connectCountDownLatch:" + DetectRepairManager.this.connectLatch);
                // The controller is assigned before the countdown, so a thread woken by the latch
                // always finds it non-null.
                DetectRepairManager.this.mDetectRepairController = DetectRepairController.Companion.wrapBinder(service);
                DetectRepairManager.this.connectLatch.get().countDown();
                Log.i(DetectRepairManager.TAG, "onServiceConnected countDown:" + DetectRepairManager.this.connectLatch);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(DetectRepairManager.TAG, "onServiceDisconnected:" + name);
                // Clearing the controller makes the next ensureConnected bind again with a new
                // latch.
                DetectRepairManager.this.mDetectRepairController = null;
                if (DetectRepairManager.this.serviceConnectionRef != null) {
                    ServiceConnection serviceConnection = DetectRepairManager.this.serviceConnectionRef.get();
                    if (serviceConnection != null) {
                        serviceConnection.onServiceDisconnected(name);
                    }
                }
            }
        });
    }

    public static void disconnectError(Throwable th) {
        Log.e(TAG, "disconnect e:" + th);
    }

    /**
     * Only a reply that parses as true (case-insensitive "true") acts; null, "" or anything else
     * does nothing. When shouldStartApplication is set, this app's own package is registered first
     * so stopAllLaunchedApp stops it too.
     */
    public static void disconnectResult(boolean shouldStartApplication, String result) {
        if (Boolean.parseBoolean(result)) {
            EventReporter.reportAppStop(ContextUtils.getContext());
            if (shouldStartApplication) {
                CommonUtils.addLaunchedApp(ContextUtils.getContext().getPackageName());
            }
            CommonUtils.stopAllLaunchedApp();
        }
    }

    /**
     * Double-checked locking: the unlocked check skips the monitor once connected, and the locked
     * re-check stops two io threads from binding twice. The wait happens while the monitor is
     * held, so concurrent callers queue for up to 10 seconds. After a timeout the controller stays
     * null and the next call binds again.
     */
    public final void ensureConnected(Context context) throws TimeoutException {
        Log.i(TAG, "mDetectRepairController=" + this.mDetectRepairController);
        if (this.mDetectRepairController == null) {
            synchronized (this) {
                if (this.mDetectRepairController == null) {
                    bindService(context);
                    awaitConnection();
                }
            }
        }
    }

    // Blocks the calling (non-main) thread until the plugin service is bound, for at most 10 seconds.
    public final void awaitConnection() throws TimeoutException {
        // Operations subscribe on Schedulers.io(), so this guard trips only when awaitConnection
        // or ensureConnected is called directly from the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("waitServiceConnected \u4e0d\u80fd\u5728\u4e3b\u7ebf\u7a0b\u4e2d\u8c03\u7528");
        }
        try {
            Log.i(TAG, "waiting service connect connectCountDownLatch:" + this.connectLatch);
            long currentTimeMillis = System.currentTimeMillis();
            // await returns false on timeout; the elapsed milliseconds go into the log or the
            // TimeoutException message.
            if (this.connectLatch.get().await(10L, TimeUnit.SECONDS)) {
                Log.i(TAG, "service connected " + (System.currentTimeMillis() - currentTimeMillis));
                return;
            }
            throw new TimeoutException("\u8fde\u63a5Service\u8d85\u65f6 ,\u7b49\u5f85\u4e86\uff1a" + (System.currentTimeMillis() - currentTimeMillis));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static DetectRepairManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The emitted value is ignored; the Observable in enter only ever emits true.
     */
    public static void enterResult(Boolean success) {
        Log.i(TAG, "enter success");
    }

    public static void resetDetectTypeError(Throwable th) {
        Log.e(TAG, "reset detect type error:" + th);
    }

    public static void resetDetectTypeResult(String result) {
    }

    public final void setLoading(boolean loading) {
        this.isLoading = loading;
        Log.d(TAG, "isLoading:" + this.isLoading);
    }

    /**
     * The connect type is read when the Observable is built, not at subscription, so a later
     * resubscribe reuses that value. The stream completes without emitting items.
     */
    public Observable<Object> cancelDetect(DeviceCommand requestData) {
        requestData.setConnectType(DetectFilter.getCurrentDetectType().ordinal());
        return Observable.<Object>create(emitter -> cancelDetectInternal(requestData, emitter)).subscribeOn(Schedulers.io());
    }

    /**
     * Each result the controller reports becomes onNext; nothing here calls onComplete, so the
     * stream ends only on error or disposal.
     */
    public Observable<DetectResult> detect(DetectCommand request) {
        request.setDetectType(DetectFilter.getCurrentDetectType().ordinal());
        return Observable.<DetectResult>create(emitter -> detectInternal(request, emitter)).subscribeOn(Schedulers.io());
    }

    public void disconnect(boolean shouldStartApplication) {
        disconnect(shouldStartApplication, "");
    }

    /**
     * A call made while loading returns without touching cb. The flag is set before scheduling, so
     * a second quick call is also dropped.
     */
    public void enter(long fromId, Bundle args, PluginEnterCallback cb) {
        if (this.isLoading) {
            Log.i(TAG, "is loading, please wait.");
            return;
        }
        setLoading(true);
        Observable.create(emitter -> enterPlugin(args, cb, fromId, emitter)).subscribeOn(Schedulers.io())
                .subscribe(result -> enterResult((Boolean) result), throwable -> onEnterError(throwable));
    }

    public void init(Context context) {
        this.mContext = context;
        this.mPluginHelper.init(context);
    }

    public Observable<RepairResult> repair(RepairCommand request) {
        request.setConnectType(DetectFilter.getCurrentDetectType().ordinal());
        return Observable.<RepairResult>create(emitter -> repairInternal(request, emitter)).subscribeOn(Schedulers.io());
    }

    public Observable<String> request(String method, String params) {
        return request(method, params, true);
    }

    /**
     * Fire-and-forget request with completion on the first reply; a successful reply is discarded
     * and errors are only logged.
     */
    public void resetDetectType() {
        request("reset_detect_type", "").subscribe(result -> resetDetectTypeResult(result),
                throwable -> resetDetectTypeError(throwable));
    }

    public void setServiceConnection(ServiceConnection connection) {
        this.serviceConnectionRef = new WeakReference<>(connection);
    }

    /**
     * msg is sent as the request params; the reply string decides whether launched apps are
     * stopped.
     */
    public void disconnect(boolean shouldStartApplication, String msg) {
        request("disconnect", msg).subscribe(result -> disconnectResult(shouldStartApplication, result),
                throwable -> disconnectError(throwable));
    }

    /**
     * With complete false, the stream stays open after the first reply, so one request can deliver
     * several results.
     */
    public Observable<String> request(String method, String params, boolean complete) {
        return Observable.<String>create(emitter -> requestInternal(params, method, complete, emitter)).subscribeOn(Schedulers.io());
    }

    public final void cancelDetectInternal(DeviceCommand requestData, ObservableEmitter<Object> emitter) {
        try {
            ensureConnected(this.mContext);
            // Blocking call; the stream completes only after it returns without throwing.
            this.mDetectRepairController.cancelDetect(requestData);
            emitter.onComplete();
        } catch (TimeoutException | RemoteException | DetectRepairException e) {
            emitter.onError(e);
        }
    }

    public final void detectInternal(DetectCommand request, ObservableEmitter<DetectResult> emitter) {
        try {
            ensureConnected(this.mContext);
            this.mDetectRepairController.detect(request, emitter::onNext);
        } catch (TimeoutException | RemoteException | DetectRepairException e) {
            emitter.onError(e);
        }
    }

    /**
     * Writes the zip path and part key into the caller's Bundle, mutating it, and waits for plugin
     * preparation before entering.
     */
    public final void enterPlugin(Bundle args, final PluginEnterCallback cb, long fromId, ObservableEmitter emitter) {
        args.putString("KEY_PLUGIN_ZIP_PATH", this.mPluginHelper.getPluginZipFile().getAbsolutePath());
        args.putString("KEY_PLUGIN_PART_KEY", "detectrepair-plugin");
        this.mPluginHelper.awaitPrepared();
        // These callbacks drive isLoading: showing the loading view sets it, closing it clears it;
        // each one is forwarded to cb when cb is non-null.
        final EnterCallback enterCallback = new EnterCallback() {
            @Override
            public void onCloseLoadingView() {
                Log.d(TAG, "loaded.");
                DetectRepairManager.this.setLoading(false);
                if (cb != null) {
                    cb.onCloseLoadingView();
                }
            }

            @Override
            public void onEnterComplete() {
                Log.d(TAG, "complete.");
                if (cb != null) {
                    cb.onEnterComplete();
                }
            }

            @Override
            public void onShowLoadingView(View view) {
                Log.d(TAG, "loading.");
                DetectRepairManager.this.setLoading(true);
                if (cb != null) {
                    cb.onShowLoadingView(view);
                }
            }
        };
        this.mPluginHelper.enter(ContextUtils.getContext(), fromId, args, enterCallback);
        // Emitted as soon as mPluginHelper.enter returns, not when onEnterComplete fires.
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Clearing the flag lets enter be retried after a failed launch.
     */
    public final void onEnterError(Throwable throwable) {
        setLoading(false);
        Log.i(TAG, "enter fail:" + throwable.getMessage());
    }

    public final void repairInternal(RepairCommand request, ObservableEmitter<RepairResult> emitter) {
        try {
            ensureConnected(this.mContext);
            this.mDetectRepairController.repair(request, emitter::onNext);
        } catch (TimeoutException | RemoteException | DetectRepairException e) {
            emitter.onError(e);
        }
    }

    public final void requestInternal(String params, String method, boolean complete, ObservableEmitter<String> emitter) {
        try {
            ensureConnected(this.mContext);
            // The detect-type ordinal is read when the request runs, unlike detect, repair and
            // cancelDetect, which stamp it when the Observable is built.
            RequestData requestData = new RequestData(DetectFilter.getCurrentDetectType().ordinal(), params);
            this.mDetectRepairController.request(method, JsonExtKt.toJson(requestData), result -> emitResult(emitter, complete, result));
        } catch (TimeoutException | RemoteException | DetectRepairException e) {
            emitter.onError(e);
        }
    }

    /**
     * Every reply goes to onNext; completion follows only when complete is true. For example,
     * request("m", "", false) can deliver a second reply on the same stream.
     */
    public static void emitResult(ObservableEmitter<String> emitter, boolean complete, String result) {
        emitter.onNext(result);
        if (complete) {
            emitter.onComplete();
        }
    }
}

/*
 * Runs one realtime diagnosis pass as a started Android service. onStartCommand reads a check flag
 * and a list of parent keys from the intent. startCheck passes them to a thread pool, where
 * dispatchCheck loads the categories into the shared CheckCategoryManager and posts message 0 to a
 * handler on the main looper. That handler registers the service as finish listener, works out
 * which runtime permissions the loaded categories still lack, and then either starts the check or
 * requests the permissions. When the manager calls onCheckFinished, the service collects one
 * result per check item, reports the list and stops itself.
 */
package com.oplus.postmanservice.realtimediagengine.diagnosis.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.permission.PermissionKeeper;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkcategory.CheckCategory;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckFinishListener;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckResultReporter;
import com.oplus.postmanservice.realtimediagengine.utils.CheckEventRegistry;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionRequester;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RealtimeCheckService extends Service implements CheckFinishListener {

    private static final String TAG = "CheckService";
    /**
     * Returned to every bound client; LocalBinder adds no members, so a bound client gets only a
     * plain Binder.
     */
    private final Binder binder = new LocalBinder();
    /**
     * Shared singleton manager, set in onCreate and nulled in onDestroy; dispatchCheck and the
     * handler fetch it again if it is null.
     */
    private CheckCategoryManager checkCategoryManager;
    // flag
    private int markFlag;
    /**
     * Static, so it outlives a single service instance. It is set true on the first accepted start
     * command and false in onCreate and onDestroy, so later start commands are ignored until the
     * service is recreated or destroyed.
     */
    private static boolean checkRunning;
    private Context context;
    /**
     * Created lazily on the pool thread in dispatchCheck, bound to the main looper so message 0 is
     * handled on the main thread.
     */
    private ServiceHandler serviceHandler;

    private static void setRunning(boolean running) {
        checkRunning = running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = PostmanApplication.getAppContext();
        checkCategoryManager = CheckCategoryManager.getInstance(context);
        // Every new service instance begins with no run marked active.
        setRunning(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while a run is active returns at once, and its intent is
        // not read.
        if (checkRunning) {
            return super.onStartCommand(intent, flags, startId);
        }
        setRunning(true);
        // When the manager is already loading or already holds categories, nothing is reloaded and
        // the running flag stays true.
        if (checkCategoryManager != null && (checkCategoryManager.isLoading() || checkCategoryManager.isCategoriesLoaded())) {
            Log.w(TAG, "mCheckCategoryManager has checkData, CheckService no need init");
            return super.onStartCommand(intent, flags, startId);
        }
        // With a null intent no check is started and the service is not stopped here.
        markFlag = 0;
        if (intent != null) {
            markFlag = intent.getIntExtra("mark_cat_flag", 0);
            ArrayList<String> markedKeys = intent.getStringArrayListExtra("mark_cat_keys");
            // Without parent keys there is nothing to check, so the service stops itself and
            // onDestroy then clears the running flag.
            if (markedKeys != null) {
                startCheck(markFlag, markedKeys);
            } else {
                Log.e(TAG, "markedKeys is null, stop checkService");
                stopSelfCheck();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopSelfCheck() {
        Log.d(TAG, "stopMyself");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        setRunning(false);
        // The listener is removed before the manager reference is dropped, so the singleton no
        // longer calls onCheckFinished on this destroyed service.
        checkCategoryManager.removeCheckFinishListener(this);
        checkCategoryManager = null;
        serviceHandler = null;
    }

    /**
     * 开始检测
     *
     * @param parentKeyList 检测父key
     */
    public void startCheck(int flag, ArrayList<String> parentKeyList) {
        // Stores the flag and then runs dispatchCheck on the shared thread pool, so category
        // loading stays off the caller's thread.
        markFlag = flag;
        TaskThreadPoolUtils.getInstance().execute(() -> dispatchCheck(parentKeyList));
    }

    /**
     * Runs on a pool thread. loadCategories must finish before message 0 is sent, because the
     * handler reads getCheckCategories to decide which permissions are needed.
     */
    private void dispatchCheck(ArrayList parentKeyList) {
        if (checkCategoryManager == null) {
            checkCategoryManager = CheckCategoryManager.getInstance(PostmanApplication.getAppContext());
        }
        // Set Check Categories
        checkCategoryManager.loadCategories(parentKeyList);
        checkCategoryManager.setCheckIndex(markFlag);
        if (serviceHandler == null) {
            // The handler is reused for later runs while the service lives; onDestroy nulls it.
            this.serviceHandler = new ServiceHandler(this, Looper.getMainLooper(), context);
        }
        serviceHandler.sendEmptyMessage(0);
    }

    /**
     * Called by the manager after the handler has registered this service. It flattens every
     * category's item list and then maps each item to its getCheckResult. For example, two
     * categories with 3 and 2 items give 5 results in category order. The results are reported
     * before the service stops.
     */
    @Override
    public void onCheckFinished() {
        Log.i(TAG, "onCheckFinished");
        ArrayList checkedList = CheckCategoryManager.getInstance(PostmanApplication.getAppContext()).getCheckCategories();
        ArrayList checkItemList = new ArrayList();
        checkedList.forEach(category -> {
            collectCheckItems(checkItemList, ((CheckCategory) category));
        });
        ArrayList checkResultList = new ArrayList();
        checkItemList.forEach(result -> {
            collectResults(checkResultList, ((CheckItemResult) result));
        });
        // 上报结果
        CheckResultReporter.getInstance().report(checkResultList);
        stopSelfCheck();
    }

    private static void collectCheckItems(ArrayList checkItemList, CheckCategory category) {
        checkItemList.addAll(category.getCheckItemList());
    }

    private static void collectResults(ArrayList checkResultList, CheckItemResult checkItem) {
        checkResultList.add(checkItem.getCheckResult());
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Gets the service as rf through StaticHandler. It keeps the context only weakly and drops any
     * message once that context has been collected.
     */
    private static class ServiceHandler extends StaticHandler {
        private WeakReference<Context> contextRef;

        public ServiceHandler(RealtimeCheckService service, Looper looper, Context context) {
            super(service, looper);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void handleMessage(Message msg, Object rf) {
            handleCheckMessage(msg, (RealtimeCheckService) rf);
        }

        protected void handleCheckMessage(Message msg, RealtimeCheckService rf) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    if (rf.checkCategoryManager == null) {
                        rf.checkCategoryManager = CheckCategoryManager.getInstance(context);
                    }
                    // The categories are marked loaded and the service is registered as finish
                    // listener before any startCheck call, so the end of the run reaches
                    // onCheckFinished.
                    rf.checkCategoryManager.onCategoriesLoaded();
                    rf.checkCategoryManager.addCheckFinishListener(rf);
                    ArrayList<CheckCategory> categories = CheckCategoryManager.getInstance(context).getCheckCategories();
                    // Distinct parent keys in first-seen order. For example, categories under
                    // cat_conn, cat_conn and cat_audio give [cat_conn, cat_audio].
                    ArrayList<String> parentKeyList = new ArrayList<>();
                    for (CheckCategory category : categories) {
                        if (!parentKeyList.contains(category.getParentKey())) {
                            parentKeyList.add(category.getParentKey());
                        }
                    }
                    // 检查项是否需要额外权限
                    ArrayList<String> permissions = new ArrayList<>();
                    ArrayList<String> needAddPermissions = new ArrayList<>();
                    // Parent keys already in the allowed list are skipped and add no permissions.
                    List<String> allowedCategories = PermissionKeeper.getAllowedCategories(context);
                    for (String parentKey : parentKeyList) {
                        if (allowedCategories.contains(parentKey)) {
                            continue;
                        }
                        switch (parentKey) {
                            // Bluetooth connect is always added, and the two location permissions
                            // only on non-tablets. For example, a phone with cat_conn and
                            // cat_camera not yet allowed collects four permissions, and
                            // needAddPermissions becomes [cat_conn, cat_camera].
                            case "cat_conn":
                                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                                if (!JudgeUtils.isTablet()) {
                                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                }
                                needAddPermissions.add(parentKey);
                                break;
                            case "cat_audio":
                                permissions.add(Manifest.permission.READ_PHONE_STATE);
                                permissions.add(Manifest.permission.RECORD_AUDIO);
                                needAddPermissions.add(parentKey);
                                break;
                            case "cat_camera":
                                permissions.add(Manifest.permission.CAMERA);
                                needAddPermissions.add(parentKey);
                                break;
                            // Any other parent key needs no extra permission.
                            default:
                        }
                    }
                    // 无额外权限开始检查
                    if (permissions.isEmpty()) {
                        // Reached when every parent key was already allowed or none of them needs
                        // a permission.
                        rf.checkCategoryManager.startCheck();
                    } else {
                        // 添加该权限可用列表
                        CheckCategoryManager.getInstance(context).addAllowedCategories(needAddPermissions);
                        if (JudgeUtils.isExpVersion()) {
                            // In this branch the whole list is requested with code 1000 without
                            // filtering out granted permissions, and the handler itself never
                            // calls startCheck.
                            PermissionRequester.getInstance().requestPermissionList(permissions, 1000);
                        } else {
                            // 去除已经申请到的 permission
                            ArrayList<String> requestPermission = new ArrayList<>();
                            for (String p : permissions) {
                                if (rf.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermission.add(p);
                                }
                            }
                            int requestSize = requestPermission.size();
                            if (requestSize > 0) {
                                CheckEventRegistry.getInstance().registerPermissionListener(1000, (type, granted) -> logPermissionResult(type, granted));
                                PermissionRequester.getInstance().requestPermissions(requestPermission.toArray(new String[requestSize]), 1000);
                            } else {
                                CheckCategoryManager.getInstance(context).startCheck();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        private static void logPermissionResult(int type, boolean granted) {
            Log.i(TAG, "permissionListener: " + type + " " + granted);
        }
    }
}

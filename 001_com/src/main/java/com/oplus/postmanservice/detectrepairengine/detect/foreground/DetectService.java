/*
 * Runs one foreground detection pass as a service. onStartCommand takes the pending item list from
 * ForegroundDetectManager, and a pool thread prepares the shared CheckCategoryManager with it. A
 * main-looper handler then either starts checking or first requests the runtime permissions the
 * chosen categories need. The static running flag keeps repeated start commands from launching a
 * second pass. The service registers as the manager's finish listener; when onCheckFinished fires
 * it ends the detection and stops itself, and onDestroy unregisters and drops the manager and
 * handler so a later start builds them again.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.PermissionListenerUtils;
import com.oplus.postmanservice.common.utils.PermissionNoticeUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.detectrepairengine.detect.ICheckFinished;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategory;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.SimpleCheckCategory;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.permission.PermissionKeeper;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;
import com.tencent.shadow.core.runtime.ShadowService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DetectService extends ShadowService implements ICheckFinished {
    private static final String TAG = "CheckService";
    /**
     * Shared manager singleton; set in onCreate and again lazily in initCheck or the handler, and
     * cleared in onDestroy.
     */
    public CheckCategoryManager checkCategoryManager;
    /**
     * Created lazily in initCheck on the main looper, so permission handling and starting the
     * check run on the main thread.
     */
    public ServiceHandler serviceHandler;
    public final Binder localBinder = new LocalBinder();
    /**
     * Static, so it outlives a single service instance; set when a start command begins a pass,
     * cleared in onCreate and onDestroy.
     */
    public static boolean running;

    /**
     * Class for clients to access
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Handler that receives messages from the thread
     */
    public static class ServiceHandler extends StaticHandler<DetectService> {
        /**
         * Held weakly; if the context has been collected, handleMessage drops the message and does
         * nothing.
         */
        public WeakReference contextRef;

        public ServiceHandler(DetectService instance, Looper looper, Context context) {
            super(instance, looper);
            contextRef = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message msg, DetectService service) {
            Context context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            // Only message 0 is handled, and initCheck sends it once the manager's check data is
            // ready. Data init is marked finished and the service is registered as finish listener
            // before anything starts, so the completion callback can reach onCheckFinished.
            if (msg.what == 0) {
                if (getCheckCategoryManager(service) == null) {
                    setCheckCategoryManager(service, CheckCategoryManager.getInstance(context));
                }
                getCheckCategoryManager(service).onDataInitFinished();
                getCheckCategoryManager(service).addCheckFinishedListener(service);
                ArrayList<String> categoryNameList = getCategoryNames(context);
                List<String> allowedCategories = PermissionKeeper.loadAllowedCategories(context);
                //when permissions have not been granted ,but allowed to detect under some certain scenarios
                ArrayList<String> requiredPermissions = getRequiredPermissions(categoryNameList, allowedCategories);
                // No permission is needed, either because no category asks for one or all such
                // categories are allowed, so checking starts at once.
                if (requiredPermissions.isEmpty()) {
                    getCheckCategoryManager(service).startCheck();
                } else {
                    // Otherwise the category index is reset and the categories still waiting on
                    // permissions are recorded with the manager before any request. Example:
                    // categories [cat_audio, cat_conn] with cat_conn allowed give required
                    // [READ_PHONE_STATE, RECORD_AUDIO] and pending [cat_audio].
                    getCheckCategoryManager(service).resetCategoryIndex();
                    ArrayList<String> pendingCategories = filterPermissionCategories(categoryNameList, allowedCategories);
                    CheckCategoryManager.getInstance(context).addPendingPermissions(pendingCategories);
                    if (JudgeUtils.isExpVersion()) {
                        PermissionNoticeUtils.getInstance().checkDeclarePermission(requiredPermissions, 1000);
                    } else {
                        // Only permissions not yet granted are requested, and the result listener
                        // and the notice share the id 1000. If every required permission is
                        // already granted, checking starts directly.
                        ArrayList<String> ungrantedPermissions = filterUngrantedPermissions(service, requiredPermissions);
                        int permissionSize = ungrantedPermissions.size();
                        if (permissionSize > 0) {
                            PermissionListenerUtils.getInstance().init(1000, DetectService.ServiceHandler::logPermissionResult);
                            PermissionNoticeUtils.getInstance().setPermissionNotice(ungrantedPermissions.toArray(new String[permissionSize]), 1000);
                        } else {
                            CheckCategoryManager.getInstance(context).startCheck();
                        }
                    }
                }
            }
        }

        /**
         * Keeps, in input order, the names that are one of the three permission-gated categories
         * and are not in the allowed list.
         */
        public static ArrayList<String> filterPermissionCategories(ArrayList<String> categoryNameList, List<String> allowedCategories) {
            String[] permissionCategories = {"cat_audio", "cat_conn", "cat_camera"};
            return categoryNameList.stream().filter(name -> isPendingPermissionCategory(allowedCategories, permissionCategories, name)).collect(Collectors.toCollection(ArrayList::new));
        }

        public static boolean isPendingPermissionCategory(List<String> allowedCategories, String[] permissionCategories, String name) {
            return !allowedCategories.contains(name) && Arrays.asList(permissionCategories).contains(name);
        }

        /**
         * Tests each permission with checkCallingOrSelfPermission and returns those not granted,
         * in input order; an empty input gives an empty list.
         */
        public static ArrayList<String> filterUngrantedPermissions(DetectService service, ArrayList<String> requiredPermissions) {
            ArrayList<String> ungrantedPermissions = new ArrayList<>();
            for (String permission : requiredPermissions) {
                if (service.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ungrantedPermissions.add(permission);
                }
            }
            return ungrantedPermissions;
        }

        /**
         * Permission result callback registered in handleMessage; it only logs the id and result.
         */
        public static void logPermissionResult(int id, boolean result) {
            Log.i("CheckService", "permissionListener: " + id + " " + result);

        }
    }

    /**
     * Static accessors that the static handler class uses to read and replace the service's
     * manager field.
     */
    public static CheckCategoryManager getCheckCategoryManager(DetectService service) {
        return service.checkCategoryManager;
    }

    public static void setCheckCategoryManager(DetectService service, CheckCategoryManager manager) {
        service.checkCategoryManager = manager;
    }

    /**
     * Collects each category's parent-or-key once, in first-seen order, so categories sharing a
     * parent yield one name and getRequiredPermissions never sees a name twice.
     */
    public static ArrayList getCategoryNames(Context context) {
        ArrayList<String> checkedCategoryList = new ArrayList<String>();
        ArrayList<CheckCategory> checkCategories =
                CheckCategoryManager.getInstance(context).getCategories();
        for (SimpleCheckCategory category : checkCategories) {
            if (!checkedCategoryList.contains(category.getParentOrKey())) {
                checkedCategoryList.add(category.getParentOrKey());
            }
        }
        return checkedCategoryList;
    }

    /**
     * Maps each category not in the allowed list to its permissions. cat_conn needs Bluetooth
     * connect plus fine and coarse location except on tablets, cat_camera needs camera, and
     * cat_audio needs phone state and audio recording; any other name adds nothing. Example:
     * [cat_conn, cat_camera] with cat_camera allowed on a phone gives BLUETOOTH_CONNECT,
     * ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION.
     */
    public static ArrayList<String> getRequiredPermissions(ArrayList<String> checkCategoryList, List<String> allowedCategories) {
        ArrayList<String> permissionList = new ArrayList<>();
        for (String categoryName : checkCategoryList) {
            if (allowedCategories.contains(categoryName)) {
                continue;
            }
            switch (categoryName) {
                case "cat_conn":
                    permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                    if (!JudgeUtils.isTablet()) {
                        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    break;
                case "cat_camera":
                    permissionList.add(Manifest.permission.CAMERA);
                    break;
                case "cat_audio":
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                    break;
            }
        }
        return permissionList;
    }

    @Override
    public void onCheckFinished() {
        Log.i(TAG, "onCheckFinished");
        ArrayList<CheckCategory> allCategories = CheckCategoryManager.getInstance(ContextUtils.getContext()).getCategories();
        ArrayList<CheckItem> detectItems = new ArrayList<>();
        allCategories.forEach(category -> addCategoryItems(detectItems, category));
        ArrayList<String> detectItemIds = new ArrayList<>();
        detectItems.forEach(checkItem -> addItemId(detectItemIds, checkItem));
        // Stopping is posted to the service handler, so stopSelf runs on its looper after this
        // callback has returned.
        ForegroundDetectManager.getInstance().finishDetect();
        serviceHandler.post(this::stopService);
    }

    public static void addCategoryItems(ArrayList<CheckItem> detectItems, CheckCategory category) {
        detectItems.addAll(category.getCheckItems());
    }

    public static void addItemId(ArrayList<String> items, CheckItem item) {
        items.add(item.getItemNo());
    }

    /**
     * Moves data setup off the calling thread; initCheck runs on the shared task pool.
     */
    public void startCheck(List<String> pendingDetectItems) {
        TaskThreadPoolUtils.getInstance().execute(() -> initCheck(pendingDetectItems));
    }

    /**
     * Initializes the manager's check data with the pending items first and only then sends
     * message 0, so the handler never works with a manager that has no data. The manager and the
     * handler are created here if absent, the handler on the main looper.
     */
    public final void initCheck(List<String> pendingDetectItems) {
        CheckCategoryManager manager = this.checkCategoryManager;
        if (manager == null) {
            manager = CheckCategoryManager.getInstance(ContextUtils.getContext());
            this.checkCategoryManager = manager;
        }
        manager.initCheckData(pendingDetectItems);

        ServiceHandler handler = this.serviceHandler;
        if (handler == null) {
            handler = new ServiceHandler(this, Looper.getMainLooper(), ContextUtils.getContext());
            this.serviceHandler = handler;
        }
        handler.sendEmptyMessage(0);
    }

    public final void stopService() {
        Log.d(TAG, "stopMyself");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        return localBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binds the shared manager early and clears the static running flag so the first start
        // command can begin a pass.
        this.checkCategoryManager = CheckCategoryManager.getInstance(ContextUtils.getContext());
        setRunning(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        setRunning(false);
        // Unregistering stops the long-lived manager from calling back into a destroyed service;
        // the fields are nulled so the next instance starts fresh.
        checkCategoryManager.removeCheckFinishedListener(this);
        this.checkCategoryManager = null;
        this.serviceHandler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start command arriving while not running begins a pass; any later one just falls
        // through to the super call.
        if (!running) {
            setRunning(true);
            // If the manager has already begun or finished initializing data, no new pass is
            // started and running stays true.
            if (checkCategoryManager != null && (checkCategoryManager.isDataInitStarted() || checkCategoryManager.isDataInitFinished())) {
                Log.w(TAG, "mCheckCategoryManager has checkData, CheckService no need init");
                return super.onStartCommand(intent, flags, startId);
            }
            List<String> pendingDetectItems = ForegroundDetectManager.getInstance().getPendingDetectItems();
            // An empty pending list leaves nothing to detect, so the service stops itself right
            // away.
            if (!pendingDetectItems.isEmpty()) {
                startCheck(pendingDetectItems);
            } else {
                Log.e(TAG, "detect items is empty, stop checkService");
                stopService();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }
}

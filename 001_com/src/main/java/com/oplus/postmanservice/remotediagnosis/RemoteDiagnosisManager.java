/*
 * Runs a remote-diagnosis session over a WebSocket and relays its protocol traffic to in-process
 * listeners. Each incoming text message passes through a protocol interceptor chain built from the
 * protocol handlers; the chain's outgoing replies go through DataHandler, which stamps the session
 * id and writes to the socket. Selected protocol names, detection progress and connection changes
 * become CallEntry events for registered RemoteDiagnosisListener objects. A HandlerThread re-arms
 * a 20-second heart_beat timeout that reconnects once, and socket failures retry three times. When
 * both the full detection and the realtime health check have finished, results are sent to the
 * peer, uploaded over HTTP, then cleared.
 */
package com.oplus.postmanservice.remotediagnosis;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.ForegroundService;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.requst.CategorieInfo;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.NewDetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.detectrepair.api.result.RepairResultContainer;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.lib.WebSocketClient;
import com.oplus.postmanservice.lib.callback.WebSocketClientCallback;
import com.oplus.postmanservice.protocol.DataHandler;
import com.oplus.postmanservice.protocol.ProtocolInterceptorChain;
import com.oplus.postmanservice.protocol.common.CancelMobileDetect;
import com.oplus.postmanservice.protocol.common.HeartBeat;
import com.oplus.postmanservice.protocol.common.MobileDetect;
import com.oplus.postmanservice.protocol.common.MobileInfo;
import com.oplus.postmanservice.protocol.common.MobileMasterclear;
import com.oplus.postmanservice.protocol.common.MobileSignSignature;
import com.oplus.postmanservice.protocol.common.MobileSignStart;
import com.oplus.postmanservice.protocol.encrypt.AesKeyUtils;
import com.oplus.postmanservice.protocol.exception.HandleException;
import com.oplus.postmanservice.protocol.listener.MobileDetectListener;
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;
import com.oplus.postmanservice.protocol.utils.UnifyResultStructure;
import com.oplus.postmanservice.remotediagnosis.http.ConnectInfo;
import com.oplus.postmanservice.remotediagnosis.http.HttpConstants;
import com.oplus.postmanservice.remotediagnosis.http.HttpHelper;
import com.oplus.postmanservice.remotediagnosis.http.UploadApiService;
import com.oplus.postmanservice.remotediagnosis.protocol.CancelProofUpload;
import com.oplus.postmanservice.remotediagnosis.protocol.MobileDetectCompleted;
import com.oplus.postmanservice.remotediagnosis.protocol.MobileDetectRepair;
import com.oplus.postmanservice.remotediagnosis.protocol.MobileDetectRepairResult;
import com.oplus.postmanservice.remotediagnosis.protocol.PrepareLog;
import com.oplus.postmanservice.remotediagnosis.protocol.PrepareLogResult;
import com.oplus.postmanservice.remotediagnosis.protocol.ProofUploadUrl;
import com.oplus.postmanservice.remotediagnosis.protocol.RemoteRealtimeMobileDetect;
import com.oplus.postmanservice.remotediagnosis.protocol.RemoteServerHello;
import com.oplus.postmanservice.remotediagnosis.protocol.SmugglingProofUpload;
import com.oplus.postmanservice.remotediagnosis.protocol.SmugglingProofUploadResult;
import com.oplus.postmanservice.remotediagnosis.protocol.StopConnect;
import com.oplus.postmanservice.remotediagnosis.protocol.WebQuit;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.DiagnosisData;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.ErrorData;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.RepairInfo;
import com.oplus.postmanservice.remotediagnosis.util.RemoteDiagnosisProperties;
import com.oplus.postmanservice.unlocking.protocol.GetUnlockData;
import com.oplus.postmanservice.unlocking.protocol.UnlockSign;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程诊断处理类
 */
public class RemoteDiagnosisManager {
    private static final String TAG = "RemoteDiagnosisManager";
    /**
     * Key of the mobile_detect_repair request whose value is forwarded to listeners as the event
     * payload.
     */
    private static final String JSON_KEY_REPAIR_ITEM = "repair_items";
    // 连续收到相同消息的次数上限，达到后退出
    private static final int HEART_TIMES = 160;
    //连接重试次数
    private static final int CONNECT_ONE = 1;
    /**
     * Attempts passed to reconnectWebSocket after a socket failure; the heart_beat timeout path
     * uses CONNECT_ONE instead.
     */
    private static final int CONNECT_THREE = 3;
    /**
     * Milliseconds disconnect waits on a pool thread before closing the socket, giving the
     * StopConnect message time to be written.
     */
    private static final long WAITE_TIME = 1000;
    /**
     * Heart_beat timeout in milliseconds; each heart_beat reposts the reconnect task, so it only
     * runs after 20 s with no heart_beat.
     */
    private static final int HEART_OUT_TIMES = 20000;
    /**
     * Static and shared by every caller; setRepairInfo clears and refills it after each full
     * detection, and getRepairInfo searches it.
     */
    private static ArrayList<RepairInfo> sRepairInfoList = new ArrayList();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RemoteDiagnosisManager sInstance;
    /**
     * Guarded by this object's monitor; the add and remove methods are synchronized and
     * sendRemoteCommand copies it under the same lock.
     */
    private final List<RemoteDiagnosisListener> mRemoteDiagnosisListener = new ArrayList();
    private final WebSocketClient mWebSocketClient;
    private final ProtocolInterceptorChain mInterceptorChain;
    /**
     * Hook the chain uses for outgoing replies: preResponse adds the current session id as "id",
     * and if connect has not run yet the message leaves without an id, only logging an error.
     */
    private final DataHandler mDataHandler = new DataHandler() {
        @Override
        public void preResponse(@NonNull JsonObject jsonRequest) {
            if (mConnectInfo == null) {
                Log.e("DataHandler", "mConnectInfo is null");
                return;
            }
            jsonRequest.addProperty("id", mConnectInfo.getId());
        }

        @Override
        public void send(@NonNull String data) {
            mWebSocketClient.send(data);
        }
    };
    /**
     * Runs on the handler thread once HEART_OUT_TIMES passes without a heart_beat; makes a single
     * reconnect attempt and reports heart_beat_result or connect_fail to listeners, and does
     * nothing after disconnect or before any connect.
     */
    private final Runnable mHeartBeatReconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!mUserDisconnect && mConnectInfo != null) {
                mWebSocketClient.reconnectWebSocket(mConnectInfo.getAddress(), CONNECT_ONE,
                        success -> {
                            Log.d(TAG,"heart beat timeout reconnect result is：" + success);
                            if (success) {
                                sendRemoteCommand(new CallEntry("heart_beat_result"));
                            } else {
                                sendRemoteCommand(new CallEntry("connect_fail"));
                            }
                        });
            } else {
                Log.d(TAG, "heart beat reconnect ignored, user disconnect");
            }
        }
    };
    /**
     * Null until connect; read by DataHandler and both reconnect paths, so they need a prior
     * connect.
     */
    private       ConnectInfo           mConnectInfo;
    /**
     * Categories of the latest mobile_detect request; onProgress removes item numbers from each
     * category as they report.
     */
    private       ArrayList<CategorieInfo> mCategorieList    = new ArrayList<>();
    /**
     * Both flags start true and drop to false when their detection starts; sendDetectFinish acts
     * only when both are true again. Example: if both detections start, the first completion sends
     * nothing and the second sends the combined result.
     */
    private       boolean               mHealthCheckFinish = true;
    private       boolean               mHistoryFinish     = true;
    private final HandlerThread         mHandlerThread     =
            new HandlerThread(TAG);
    /**
     * Bound to mHandlerThread's looper in the constructor and used only to schedule
     * mHeartBeatReconnectTask.
     */
    private       Handler               mHandler           = null;
    /**
     * mLastText and mHeartTimes count identical consecutive messages. The first copy sets the
     * count to 0, so the 161st identical message in a row reaches 160 and sends web_quit, and each
     * further identical one sends it again until a different message resets the count.
     */
    private String mLastText  = "";
    private int    mHeartTimes = 0;
    /**
     * Volatile because it is written by connect and disconnect but read on socket callback,
     * handler and pool threads.
     */
    private volatile boolean mUserDisconnect = false;

    /**
     * Private for the singleton; starts the handler thread before creating its Handler, builds the
     * protocol handler list with the two detect listeners below, and creates the socket client
     * last, after the chain it feeds.
     */
    private RemoteDiagnosisManager() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        RemoteServerHello serverHello = new RemoteServerHello();
        MobileInfo mobileInfo = new MobileInfo();
        MobileSignStart mobileSignStart = new MobileSignStart();
        MobileSignSignature mobileSignSignature = new MobileSignSignature(null);
        HeartBeat heartBeat = new HeartBeat();
        MobileDetect mobileDetect = new MobileDetect(new RemoteMobileDetectListener());
        RemoteRealtimeMobileDetect realtimeMobileDetect = new RemoteRealtimeMobileDetect(new RemoteRealtimeMobileDetectListener());
        PrepareLog prepareLog = new PrepareLog();
        WebQuit webQuit = new WebQuit();
        MobileDetectRepair mobileDetectRepair = new MobileDetectRepair();
        CancelMobileDetect cancelMobileDetect = new CancelMobileDetect();
        MobileMasterclear mobileMasterclear = new MobileMasterclear();
        GetUnlockData getUnlockData = new GetUnlockData();
        UnlockSign unlockSign = new UnlockSign();
        SmugglingProofUpload smugglingProofUpload = new SmugglingProofUpload();
        CancelProofUpload cancelProofUpload = new CancelProofUpload();

        List protocolList = new ArrayList<>();
        protocolList.add(serverHello);
        protocolList.add(mobileInfo);
        protocolList.add(mobileSignStart);
        protocolList.add(mobileSignSignature);
        protocolList.add(heartBeat);
        protocolList.add(mobileDetect);
        protocolList.add(realtimeMobileDetect);
        protocolList.add(prepareLog);
        protocolList.add(webQuit);
        protocolList.add(mobileDetectRepair);
        protocolList.add(cancelMobileDetect);
        protocolList.add(mobileMasterclear);
        protocolList.add(getUnlockData);
        protocolList.add(unlockSign);
        protocolList.add(smugglingProofUpload);
        protocolList.add(cancelProofUpload);

        // Overrides proceed so that, after the base chain has handled a message, certain protocol
        // names also raise listener events; if the base call throws HandleException, no event is
        // sent.
        mInterceptorChain = new ProtocolInterceptorChain(protocolList, mDataHandler, CommonUtils.getVersionName(ContextUtils.getContext())) {
            @Override
            public void proceed(@NonNull String protocolName, @NonNull String jsonResponseData) throws HandleException {
                // The plug-in shares this process here (README), so its resets after a repair or a
                // cancel also clear the session's type, which its own process left alone till web_quit.
                if (!mUserDisconnect) {
                    // Marks the device as busy with remote diagnosis before each message is
                    // handled, but only while the session has not been disconnected.
                    DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS);
                }
                super.proceed(protocolName, jsonResponseData);
                // Each branch returns, so a message raises at most one event; heart_beat raises
                // none and only re-arms the timeout.
                if ("prepare_log".equals(protocolName)) {
                    sendRemoteCommand(new CallEntry("prepare_log"));
                    return;
                }
                if ("web_quit".equals(protocolName)) {
                    // 机型直接退出
                    sendRemoteCommand(new CallEntry("web_quit"));
                    return;
                }
                if ("mobile_detect_repair".equals(protocolName)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponseData);
                        // getString throws JSONException when repair_items is missing, in which
                        // case the error is logged and no event is sent.
                        sendRemoteCommand(new CallEntry("mobile_detect_repair", jsonObject.getString(JSON_KEY_REPAIR_ITEM)));
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException e:" + e);
                    }
                    return;
                }
                if ("smuggling_proof_upload".equals(protocolName)) {
                    sendRemoteCommand(new CallEntry("smuggling_proof_upload", jsonResponseData));
                    return;
                }
                if ("cancel_proof_upload".equals(protocolName)) {
                    sendRemoteCommand(new CallEntry("cancel_proof_upload", jsonResponseData));
                    return;
                }
                if ("heart_beat".equals(protocolName)) {
                    if (mWebSocketClient == null) {
                        return;
                    }
                    // Removing before posting keeps one pending timeout; each heart_beat pushes
                    // the deadline 20 s past its arrival.
                    mHandler.removeCallbacks(mHeartBeatReconnectTask);
                    mHandler.postDelayed(mHeartBeatReconnectTask, HEART_OUT_TIMES);
                }
            }
        };

        mWebSocketClient = new WebSocketClient(new RemoteWebSocketClientCallback());
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads from both constructing it.
     */
    public static RemoteDiagnosisManager getInstance() {
        if (sInstance == null) {
            synchronized (RemoteDiagnosisManager.class) {
                if (sInstance == null) {
                    sInstance = new RemoteDiagnosisManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shared exit path for the repeated-message limit and for a failed reconnect during remote
     * diagnosis; listeners get the same web_quit event as when the peer quits.
     */
    private void healthCheckRemoteDiagnosisExit() {
        // 机型直接退出
        sendRemoteCommand(new CallEntry("web_quit"));
    }

    /**
     * Copies the session id and address into static properties so other code can read them without
     * this manager.
     */
    private void saveMessageDataAboutAddress(ConnectInfo connectValue) {
        RemoteDiagnosisProperties.remoteId = connectValue.getId();
        RemoteDiagnosisProperties.remoteAddress = connectValue.getAddress();
    }

    /**
     * Send detect finish.
     */
    private void sendDetectFinish(String resultJson) {
        // Sends MobileDetectCompleted to the peer, notifies listeners, then uploads.
        // clearTotalResult must stay after sendResultToServer, which reads the detail
        // synchronously before its asynchronous upload starts.
        if (mHealthCheckFinish && mHistoryFinish) {
            mInterceptorChain.proceed(new MobileDetectCompleted(resultJson));
            sendRemoteCommand(new CallEntry("mobile_remote_detect_result"));
            Reporter.reportResultSyncToRemoteFinished();
            sendResultToServer();
            UnifyResultStructure.clearTotalResult();
        }
    }

    /**
     * 机型结果发出对应事件给远程
     */
    private void sendRemoteCommand(CallEntry entry) {
        // Snapshot taken under the lock so callbacks run outside it and a listener can add or
        // remove listeners without disturbing the loop.
        List<RemoteDiagnosisListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mRemoteDiagnosisListener);
        }
        for (RemoteDiagnosisListener listener : listeners) {
            listener.remoteCommand(entry);
        }
    }

    /**
     * 结果回传
     */
    @SuppressLint("CheckResult")
    private void sendResultToServer() {
        // The started event is reported before the URL check, so an empty upload URL leaves a
        // started event with no finished or failed event.
        Reporter.reportResultUploadStarted();
        final String detectInfo = UnifyResultStructure.getDetectDetail();
        String url = HttpHelper.getUploadUrl();
        if (TextUtils.isEmpty(url)) {
            Log.i(TAG, "upload url is null");
            return;
        }
        // A response with HttpConstants.CODE_CORRECT counts as success; any other code is reported
        // with its code and message, and a thrown error is reported with code 0.
        UploadApiService.getInstance().detectInfo(detectInfo).subscribe(remoteResult -> {
            if (remoteResult.getCode() == HttpConstants.CODE_CORRECT) {
                Log.i(TAG, "send success:" + remoteResult.getData());
                Reporter.reportResultUploadFinished();
            } else {
                Log.i(TAG, "send fail:" + remoteResult.getMessage());
                Reporter.reportResultUploadFailed(remoteResult.getCode(), remoteResult.getMessage());
            }
        }, throwable -> {
            Log.e(TAG, "send error:" + throwable.getMessage());
            Reporter.reportResultUploadFailed(0, throwable.getMessage());
        });
    }

    /**
     * Rebuilds the repair list from the total result: each element's diag_data array is parsed
     * into DiagnosisData and the repair infos of every error are appended. Clearing first drops
     * entries from earlier detections, and duplicate repair numbers are kept, so getRepairInfo
     * returns the first one.
     */
    private void setRepairInfo() {
        JsonArray totalResult = UnifyResultStructure.getTotalResult();
        sRepairInfoList.clear();
        for (JsonElement jsonElement : totalResult) {
            final Type type = new TypeToken<ArrayList<DiagnosisData>>() {
            }.getType();
            ArrayList<DiagnosisData> diagnosisDataList = new Gson().fromJson(jsonElement.getAsJsonObject().getAsJsonArray("diag_data"), type);
            for (int i = 0; i < diagnosisDataList.size(); i++) {
                final DiagnosisData data = diagnosisDataList.get(i);
                for (ErrorData errorData : data.getErrors()) {
                    sRepairInfoList.addAll(errorData.getRepairInfoList());
                }
            }
        }
    }

    /**
     * Ignores a listener already registered, as judged by equals, so it is never called twice for
     * one event.
     */
    public synchronized void addRemoteDiagnosisListener(RemoteDiagnosisListener listener) {
        if (mRemoteDiagnosisListener.contains(listener)) {
            return;
        }
        mRemoteDiagnosisListener.add(listener);
    }

    public synchronized void removeRemoteDiagnosisListener(RemoteDiagnosisListener listener) {
        mRemoteDiagnosisListener.remove(listener);
    }

    /**
     * Clears the disconnect flag before opening, so callbacks of this connection are not ignored
     * as a user disconnect.
     */
    public void connect(ConnectInfo connectInfo) {
        Log.i(TAG, "connect:" + connectInfo);
        mUserDisconnect = false;
        mConnectInfo = connectInfo;
        saveMessageDataAboutAddress(connectInfo);
        mWebSocketClient.connectWebSocket(connectInfo.getAddress());
    }

    /**
     * Sets the flag first so onFailure and the heart_beat task stop reconnecting, resets the
     * detect status only when remote diagnosis owns it, sends StopConnect to the peer, then closes
     * the socket after WAITE_TIME on a pool thread and clears the AES key.
     */
    public void disconnect() {
        Log.e(TAG, "disconnect");
        mUserDisconnect = true;
        // 远程诊断检测中断开连接时，重置检测状态
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
            DetectFilter.resetIdleStatus();
            DetectRepairManager.getInstance().resetDetectType();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mHeartBeatReconnectTask);
            mHeartTimes = 0;
        }
        mInterceptorChain.proceed(new StopConnect());
        // 先发送再关闭
        TaskThreadPoolUtils.getInstance().execute(() -> {
            try {
                Thread.sleep(WAITE_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException e:" + e);
            }
            // If connect ran during the wait, the flag is false again and the close is skipped so
            // the new session keeps its socket.
            if (!mUserDisconnect) {
                return;
            }
            mWebSocketClient.close();
            AesKeyUtils.clearKey();
        });
        if (mHandler != null) {
            mHandler.removeCallbacks(mHeartBeatReconnectTask);
        }
        mHandlerThread.interrupt();
    }

    /**
     * Starts a repair for the given item numbers; only a completed Success is forwarded, taking
     * the first entry of its result info to both the listeners and the peer. Other results are
     * ignored and errors are only logged.
     */
    public void repair(ArrayList<String> itemNoList) {
        DetectRepairManager.getInstance().repair(new RepairCommand(itemNoList, "", ""))
                .subscribe(repairResult -> {
                    if (repairResult instanceof RepairResult.Success) {
                        RepairResult.Success success = (RepairResult.Success) repairResult;
                        if (success.getCompleted()) {
                            RepairResultContainer repairResultContainer = new Gson().fromJson(success.getResult(), RepairResultContainer.class);
                            String result = new Gson().toJson(repairResultContainer.getResultInfo().get(0));
                            sendRemoteCommand(new CallEntry("mobile_detect_repair_result", result));
                            mInterceptorChain.proceed(new MobileDetectRepairResult(result));
                        }
                    }
                }, throwable -> Log.e(TAG, "handle e:" + throwable));
    }

    /**
     * Linear search of the list built by the last full detection; returns null for a null or empty
     * number or when nothing matches.
     */
    public RepairInfo getRepairInfo(String repairNum) {
        if (TextUtils.isEmpty(repairNum)) {
            return null;
        }
        for (RepairInfo repairInfo : sRepairInfoList) {
            if (repairNum.equals(repairInfo.getRepairNo())) {
                return repairInfo;
            }
        }
        return null;
    }

    /**
     * Reply to the peer's prepare_log request, carrying the given result through the chain.
     */
    public void sendLogCatchConfirm(String result) {
        mInterceptorChain.proceed(new PrepareLogResult(result));
    }

    /**
     * Reports an upload to the peer with status "OK"; the error and cancel variants below differ
     * only in status, and cancel sends no uid, URLs or result.
     */
    public void sendVoucherUploadSuccess(String uid, List<ProofUploadUrl> uploadProofList, String result) {
        mInterceptorChain.proceed(new SmugglingProofUploadResult(uid, uploadProofList, "OK", result));
    }

    public void sendVoucherUploadError(String uid, List<ProofUploadUrl> uploadProofList, String result) {
        mInterceptorChain.proceed(new SmugglingProofUploadResult(uid, uploadProofList, "FAIL", result));
    }

    public void sendVoucherUploadCancel() {
        mInterceptorChain.proceed(new SmugglingProofUploadResult(null, null, "CANCEL", null));
    }

    /**
     * Implemented by in-process consumers; remoteCommand may be called on the socket, handler,
     * pool or detection threads.
     */
    public interface RemoteDiagnosisListener {
        void remoteCommand(CallEntry entry);
    }

    /**
     * Listener for the full detection: forwards the request and per-item progress, keeps the
     * foreground service running while it lasts, and on completion feeds the repair list and the
     * combined result.
     */
    public class RemoteMobileDetectListener implements MobileDetectListener {

        @Override
        public void onDetectStart(@NonNull DetectCommand commandInfo, @Nullable NewDetectCommand requestParam) {
            // Without a request parameter the previous category list is kept, and Gson turns the
            // null parameter into the text "null" for the event.
            if (requestParam != null) {
                mCategorieList = requestParam.getCategories();
            }
            sendRemoteCommand(new CallEntry("mobile_detect", new Gson().toJson(requestParam)));
            mHistoryFinish = false;
            ForegroundService.startForegroundService(ContextUtils.getContext());
        }

        @Override
        public void onProgress(@NonNull String detectInfo) {
            // Progress turns each reported item number into a percent event and removes it from
            // its category, and a category whose list becomes empty sends one progress event.
            // Example: a category detecting [A, B] gets a percent for A, then for B, and then its
            // progress event.
            if (detectInfo.contains("FINISH") || mCategorieList.isEmpty()) {
                Log.e(TAG, "successInfo is finish or categorieList is empty");
                return;
            }
            ResultContainer resultContainer = new Gson().fromJson(detectInfo, ResultContainer.class);
            List<com.oplus.postmanservice.detect.result.DiagnosisData> diagnosisDataList = resultContainer.getData();
            List<String> itemNoList = new ArrayList<>();
            for (com.oplus.postmanservice.detect.result.DiagnosisData data : diagnosisDataList) {
                itemNoList.add(data.getItemNo());
            }
            if (itemNoList.isEmpty()) {
                return;
            }
            if (mCategorieList.isEmpty()) {
                return;
            }
            for (int i = 0; i < mCategorieList.size(); i++) {
                CategorieInfo categorieInfo = mCategorieList.get(i);
                // A category already emptied is skipped, so its progress event is never repeated.
                if (categorieInfo.getDetectingNum().isEmpty()) {
                    continue;
                }
                for (String item : itemNoList) {
                    if (categorieInfo.getDetectingNum().contains(item)) {
                        sendRemoteCommand(new CallEntry("mobile_remote_detect_percent", item));
                        //避免重复回传问题
                        categorieInfo.getDetectingNum().remove(item);
                    }
                }
                if (categorieInfo.getDetectingNum().isEmpty()) {
                    sendRemoteCommand(new CallEntry("mobile_remote_detect_progress", new Gson().toJson(categorieInfo)));
                }
            }
        }

        @Override
        public void onDetectCompleted(@NonNull String detectResult) {
            // Repair info is rebuilt before sendDetectFinish, because that call clears the total
            // result it reads from.
            ForegroundService.stopForegroundService(ContextUtils.getContext());
            setRepairInfo();
            mHistoryFinish = true;
            sendDetectFinish(detectResult);
        }

        @Override
        public void onDetectCancel() {
            // Cancel and error only stop the foreground service and leave mHistoryFinish false, so
            // a later realtime completion sends nothing until a full detection completes.
            ForegroundService.stopForegroundService(ContextUtils.getContext());
        }

        @Override
        public void onDetectError(int errorCode, @NonNull String detectInfo) {
            ForegroundService.stopForegroundService(ContextUtils.getContext());
        }
    }

    /**
     * Listener for the realtime health check; it only tracks mHealthCheckFinish and reports a user
     * cancel, and an error leaves the flag false.
     */
    public class RemoteRealtimeMobileDetectListener implements MobileDetectListener {

        @Override
        public void onDetectStart(@NonNull DetectCommand commandInfo, @Nullable NewDetectCommand requestParam) {
            mHealthCheckFinish = false;
        }

        @Override
        public void onProgress(@NonNull String detectInfo) {

        }

        @Override
        public void onDetectCompleted(@NonNull String detectResult) {
            mHealthCheckFinish = true;
            sendDetectFinish(detectResult);
        }

        @Override
        public void onDetectCancel() {
            sendRemoteCommand(new CallEntry("user_cancel_realtime_detect"));
        }

        @Override
        public void onDetectError(int errorCode, @NonNull String detectInfo) {

        }
    }

    /**
     * Socket callbacks for the session; text goes into the chain, closing clears the AES key, and
     * failures drive the reconnect logic.
     */
    public class RemoteWebSocketClientCallback implements WebSocketClientCallback {
        @Override
        public void onOpen() {
            // Reports the connection and tells listeners with connect_success; a reconnect through
            // onFailure reports heart_beat_result instead.
            Reporter.reportSocketSuccessfully();
            Log.i(TAG, "onSuccess");
            sendRemoteCommand(new CallEntry("connect_success"));
        }

        @Override
        public void onReceive(@NonNull String text) {
            try {
                // 暂不验签
                SignatureVerifyHelper.enableVerified(false);
                // HandleException is caught so the repeated-message count below is still updated
                // for a message the chain rejects.
                mInterceptorChain.proceed(text);
            } catch (HandleException e) {
                Log.e(TAG, "proceed error:" + e);
            }
            if (mLastText.equals(text)) {
                mHeartTimes = mHeartTimes + 1;
                if (mHeartTimes >= HEART_TIMES) {
                    healthCheckRemoteDiagnosisExit();
                }
            } else {
                mHeartTimes = 0;
            }
            Log.d(TAG, "mHeartTimes = " + mHeartTimes);
            mLastText = text;
        }

        @Override
        public void onReceive(@NonNull ByteString bytes) {

        }

        @Override
        public void onClosed() {
            Log.e(TAG, "onClosed");
            // Clears the session key on every close, whether from disconnect or from the server
            // side.
            AesKeyUtils.clearKey();
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Skipped after disconnect or before any connect; otherwise an abnormal disconnect is
            // reported and three reconnects are tried. If all fail, listeners get web_quit while
            // remote diagnosis owns the detect status, or connect_fail otherwise.
            if (mUserDisconnect || mConnectInfo == null) {
                Log.i(TAG, "onFailure ignored, user disconnect");
                return;
            }
            Log.i(TAG, "onFailure: ", throwable);
            if (throwable != null) {
                Reporter.reportAbnormalDisconnect(throwable.getMessage());
            }
            mWebSocketClient.reconnectWebSocket(mConnectInfo.getAddress(), CONNECT_THREE,
                    success -> {
                        Log.d(TAG, "reconnect result is: " + success);
                        if (success) {
                            sendRemoteCommand(new CallEntry("heart_beat_result"));
                        } else {
                            if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
                                healthCheckRemoteDiagnosisExit();
                            } else {
                                sendRemoteCommand(new CallEntry("connect_fail"));
                            }
                            if (throwable != null) {
                                Reporter.reportSocketFailed("error_by_unknown_exception", throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Builders for analytics events; detect_Type is sent as the ordinal of REMOTE_DIAGNOSIS
     * written as text, and connect_type is always "0".
     */
    public static class Reporter {
        private Reporter() {
        }

        public static void reportAbnormalDisconnect(String errorInfo) {
            new EventReporter.Builder("start_type", "disconnect_abnormal")
                    .setLogMap("detect_Type", DetectTypeEnum.REMOTE_DIAGNOSIS.ordinal() + "")
                    .setLogMap("error_info", errorInfo)
                    .report();
        }

        public static void reportResultSyncToRemoteFinished() {
            new EventReporter.Builder("upload_type", "sync_diag_result_remote")
                    .setLogMap("sync_status", "success")
                    .report();
        }

        public static void reportResultUploadStarted() {
            new EventReporter.Builder("upload_type", "start_upload_diag_result")
                    .setLogMap("time", DateUtils.formatCurrentTime())
                    .report();
        }

        public static void reportResultUploadFinished() {
            new EventReporter.Builder("upload_type", "finish_upload_diag_result")
                    .setLogMap("time", DateUtils.formatCurrentTime())
                    .report();
        }

        /**
         * The code is sent as text; sendResultToServer passes 0 when the upload throws instead of
         * returning a response.
         */
        public static void reportResultUploadFailed(int code, String errorInfo) {
            new EventReporter.Builder("upload_type", "upload_diag_result_error")
                    .setLogMap("error_info", errorInfo)
                    .setLogMap("code", code + "")
                    .report();
        }

        public static void reportSocketSuccessfully() {
            new EventReporter.Builder("start_type", "connect_service")
                    .setLogMap("connect_status", "success")
                    .setLogMap("detect_Type", DetectTypeEnum.REMOTE_DIAGNOSIS.ordinal() + "")
                    .setLogMap("connect_type", "0")
                    .report();
        }

        public static void reportSocketFailed(String errorType, String errorInfo) {
            new EventReporter.Builder("start_type", "connect_service")
                    .setLogMap("connect_status", "error")
                    .setLogMap("detect_Type", DetectTypeEnum.REMOTE_DIAGNOSIS.ordinal() + "")
                    .setLogMap("connect_type", "0")
                    .setLogMap("error_type", errorType)
                    .setLogMap("error_info", errorInfo)
                    .report();
        }
    }
}

/*
 * Uploads a file to cloud storage through the OCloudSyncAgent SDK and sets the SDK up lazily on
 * the first upload. Callers share one instance, reached through getInstance and backed by a holder
 * class. upload checks mInitStatus and, if it is unset, runs initOCloudStorageSdk. That method
 * takes the host URL from RegionUtils, picks a device id with getStdID (DUID first, then GUID when
 * DUID is empty), and builds the SDK options with two callbacks that only write to the log. Only a
 * successful init sets the flag, so a failed init is retried on the next upload, and a request
 * made while init fails is dropped without calling any of its callbacks.
 */
package com.oplus.postmanservice.common.cloud;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cloud.sdk.cloudstorage.common.ICheckUploadStatus;
import com.cloud.sdk.cloudstorage.common.ICompleteCallback;
import com.cloud.sdk.cloudstorage.common.ILogCallback;
import com.cloud.sdk.cloudstorage.common.IProgressCallback;
import com.cloud.sdk.cloudstorage.common.IStatisticsDispatcher;
import com.cloud.sdk.cloudstorage.common.OCloudSdkOptions;
import com.cloud.sdk.cloudstorage.common.OCloudSyncAgent;
import com.cloud.sdk.cloudstorage.common.UploadRequest;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.RegionUtils;
import com.oplus.stdid.sdk.StdIDSDK;

import java.util.Map;

public class OCloudUtils {
    private static final String TAG = "OCloudUtils";
    private static final String DUID = "DUID";
    private static final String GUID = "GUID";
    private static final String UNKNOWN_TYPE = "UNKNOWN";
    private static final String FAIL = "";
    private static final String INFO_REGION_MARK = "CN";
    /**
     * Receives SDK log lines at every level and writes each one through Log.i, so the original
     * level survives only as a d-, e-, i-, v- or w- prefix in the message.
     */
    private final ILogCallback mLogCallback = new ILogCallback() {
        @Override
        public void d(String tag, String msg) {
            Log.i(TAG, "d-" + tag + ":" + msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.i(TAG, "e-" + tag + ":" + msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(TAG, "i-" + tag + ":" + msg);
        }

        @Override
        public void v(String tag, String msg) {
            Log.i(TAG, "v-" + tag + ":" + msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.i(TAG, "w-" + tag + ":" + msg);
        }
    };

    /**
     * Handed to the SDK as its statistics sink; both methods only log, so SDK statistics go
     * nowhere else from here.
     */
    private final IStatisticsDispatcher mStatisticsDispatcher = new IStatisticsDispatcher() {
        @Override
        public void onCommon(@Nullable Context context, @NonNull String s, @Nullable Map<String, String> map) {
            Log.i(TAG, "onCommon s" + s + ",map:" + map);
        }

        @Override
        public void release() {
            Log.i(TAG, "release");

        }
    };
    /**
     * Set only after init succeeds and never cleared in this class, so init runs at most once per
     * successful start.
     */
    private boolean mInitStatus = false;

    private OCloudUtils() {
    }

    public static OCloudUtils getInstance() {
        return OCloudUtils.SingletonHolder.getInstance();
    }

    /**
     * Returns FAIL for a null context and UNKNOWN_TYPE for a type other than GUID or DUID;
     * otherwise it calls StdIDSDK.f on the context, then d for GUID or c for DUID.
     */
    private static String getStdID(Context context, String typeIdString) {
        if (context != null) {
            StdIDSDK.f(context);
            if (typeIdString.equals(GUID)) {
                return StdIDSDK.d(context);
            } else if (typeIdString.equals(DUID)) {
                return StdIDSDK.c(context);
            }
            return UNKNOWN_TYPE;
        }
        return FAIL;
    }

    private boolean initOCloudStorageSdk(Context context) {
        String ocloudUrlConfig = RegionUtils.getOCloudHostUrl();
        if (context == null || TextUtils.isEmpty(ocloudUrlConfig)) {
            Log.e(TAG, "initOCloudStorageSdk error -> (param is null.) | The parameter does not meet the requirements!");
            return false;
        }
        // DUID is tried first and GUID only when DUID comes back empty; for example, an empty DUID
        // and a non-empty GUID yield the GUID.
        String deviceId = getStdID(context, DUID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getStdID(context, GUID);
        }

        // Rejects the marker values getStdID returns for a null context or an unrecognized type,
        // so they never reach the SDK as a device id.
        if (deviceId.equals(FAIL) || deviceId.equals(UNKNOWN_TYPE)) {
            Log.d(TAG, "devices id is empty or type is error!");
            return false;
        }
        try {
            // The region mark is fixed at CN whatever host URL RegionUtils supplies; any exception
            // from building the options or from init returns false and leaves mInitStatus unset,
            // so the next upload tries again.
            OCloudSdkOptions ocloudSdkOptions = new OCloudSdkOptions.Builder(context,
                    ocloudUrlConfig)
                    .setDeviceId(deviceId)
                    .setVerboseLog(true)
                    .setRegionMark(INFO_REGION_MARK)
                    .setLogCallback(mLogCallback)
                    .setStatisticsDispatcher(mStatisticsDispatcher)
                    .build();
            OCloudSyncAgent.INSTANCE.init(ocloudSdkOptions);
        } catch (Exception e) {
            Log.d(TAG, "oCloudSDK init failed:" + e.getMessage());
            return false;
        }
        mInitStatus = true;
        return true; // true: init success
    }

    /**
     * upload to ocloud storage
     *
     * @param context          context
     * @param absoluteFilePath should absolute file path
     * @param progress         progress callback
     * @param complete         complete callback
     * @param status           status callback
     */
    public void upload(Context context, String absoluteFilePath, IProgressCallback progress, ICompleteCallback complete, ICheckUploadStatus status) {
        if (!mInitStatus) {
            boolean initresult = initOCloudStorageSdk(context);
            if (!initresult) {
                return;
            }
        }
        // The request carries the path and the three callbacks; addUploadFile hands it to the SDK
        // singleton, which the check above has already initialized on this path.
        UploadRequest request = new UploadRequest(absoluteFilePath, 2, progress, complete, status, 0);
        OCloudSyncAgent.INSTANCE.addUploadFile(request);
    }

    /**
     * INSTANCE is created when this holder class is first initialized, which happens on the first
     * getInstance call, and the JVM runs that initialization once.
     */
    public static class SingletonHolder {

        private static final OCloudUtils INSTANCE = new OCloudUtils();

        private SingletonHolder() {
        }

        public static OCloudUtils getInstance() {
            return INSTANCE;
        }
    }
}

/*
 * Posts two kinds of remote-diagnosis requests, user authorization and verify-code checks, through
 * HttpClient, and turns the JSON replies into calls on the caller's callbacks. Each send method
 * wraps the callback in a StrongRefCall, returns it at once and runs callPost on the
 * TaskThreadPoolUtils pool, so headers, parameters and the device id are built off the calling
 * thread. getHeader supplies device and build details for both requests. The reply's code field
 * then decides which callback method runs, and the verify path also reports each outcome through
 * EventReporter.
 */
package com.oplus.postmanservice.remotediagnosis.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.postmanservice.baseview.call.StrongRefCall;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.remotediagnosis.http.HttpClient;
import com.oplus.postmanservice.remotediagnosis.http.IHttpCallBack;
import com.oplus.postmanservice.remotediagnosis.transaction.callbacks.IUserAuthorizationCredentialsCallBack;
import com.oplus.postmanservice.remotediagnosis.transaction.callbacks.IVerifyCodeCallBack;
import com.oplus.postmanservice.remotediagnosis.util.SystemUtils;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosticHttp {

    private static final String TAG = "RemoteDiagnosticHttp";

    /**
     * Both paths keep their leading slash because HttpClient drops the first character before
     * appending the path to the server URL.
     */
    public static final String AUTHORIZATION_CREDENTIALS_PATH = "/api/authorize";

    public static final String VERIFICATION_PATH_V2 = "/api/asdt/verify/v2";

    /**
     * content type json
     */
    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * empty string
     */
    public static final String EMPTY_STRING = "";

    // verify code state code
    private static final int CODE_CORRECT = 200;
    /**
     * Codes 201, 202 and 500 share one branch in VerifyCodeCallback: they report
     * error_by_server_error and are passed on to verifyCodeError.
     */
    private static final int CODE_ERROR = 201;
    private static final int CODE_INVALID = 202;
    private static final int CODE_SERVER_ERROR = 500;

    private static final String STATE_CODE = "code";


    public static final String CUR_APP_NAME = "HealthCheck";
    private final HttpClient mHttpClient;
    private final Context mContext;
    /**
     * Device id cached after the first non-empty lookup; while it is empty, getHeader and
     * getParams retry getStdID on every call and send whatever it returned.
     */
    private String mStdId;

    /**
     * 初始化RemoteDiagnosticHttp
     *
     * @param context 上下文
     */
    public RemoteDiagnosticHttp(Context context) {
        mContext = context;
        mHttpClient = new HttpClient(mContext);
    }

    /**
     * 清除加密者的密钥
     */
    public void clearCryptor() {
        mHttpClient.clearCryptor();
    }

    /**
     * 向服务器上传用户授权凭证
     *
     * @param operation 授权操作
     */
    public StrongRefCall<IUserAuthorizationCredentialsCallBack> sendUserAuthorizationCredentials(
            String operation, IUserAuthorizationCredentialsCallBack callBack) {
        StrongRefCall<IUserAuthorizationCredentialsCallBack> refCall = new StrongRefCall<>(callBack);
        // callPost runs on a pool thread; the returned refCall is the caller's only handle, and
        // results arrive later on OkHttp's callback thread.
        TaskThreadPoolUtils.getInstance().execute(() -> mHttpClient.callPost(AUTHORIZATION_CREDENTIALS_PATH,
                getHeader(), getParams(operation), CONTENT_TYPE_JSON, new UserAuthorizationCredentialsCallBack(
                        refCall)));
        return refCall;
    }

    /**
     * 向服务器发送验证码进行校验
     *
     * @param operation 验证码
     */
    public StrongRefCall<IVerifyCodeCallBack> sendVerifyCode(String operation,
                                                             IVerifyCodeCallBack verifyCodeCallBack) {
        StrongRefCall<IVerifyCodeCallBack> refCall =
                new StrongRefCall<>(verifyCodeCallBack);
        TaskThreadPoolUtils.getInstance().execute(() -> {
            // The verify request body holds only the code; the device id travels only in the
            // deviceId header.
            Map<String, Object> param = new HashMap<>();
            param.put("verifyCode", operation);
            mHttpClient.callPost(VERIFICATION_PATH_V2, getHeader(),
                    param, CONTENT_TYPE_JSON,
                    new VerifyCodeCallback(refCall));
        });
        return refCall;
    }

    private Map<String, String> getHeader() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("model", SystemUtils.getSystemModel());
        headerMap.put("otaVersion", CommonUtils.getOtaVersion());
        headerMap.put("romVersion", SystemUtils.getRomVersion());
        headerMap.put("colorOSVersion", CommonUtils.getColorOsVersion());
        headerMap.put("androidVersion", SystemUtils.getAndroidVersion());
        headerMap.put("uRegion", SystemUtils.getURegion());
        headerMap.put("language", SystemUtils.getLanguage());
        headerMap.put("infVersion", "1");
        // Requests start out as version 4.0; HttpClient changes this to 3.1 when encryption fails.
        headerMap.put("version", "4.0");
        if (TextUtils.isEmpty(mStdId)) {
            mStdId = com.oplus.postmanservice.common.utils.SystemUtils.getStdID(mContext);
            if (TextUtils.isEmpty(mStdId)) {
                Log.e(TAG, "failed to get devices id!");
            }
        }
        headerMap.put("deviceId", mStdId);
        return headerMap;
    }

    /**
     * Builds the parameters for the authorization request: operation is wrapped with the app name
     * and version, the current time in milliseconds as a decimal string, and the device id as
     * openId.
     */
    private Map<String, String> getParams(String operation) {
        if (TextUtils.isEmpty(mStdId)) {
            mStdId = com.oplus.postmanservice.common.utils.SystemUtils.getStdID(mContext);
            if (TextUtils.isEmpty(mStdId)) {
                Log.e(TAG, "failed to get devices id!");
            }
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appName", CUR_APP_NAME);
        paramMap.put("version", JudgeUtils.getCurAppVersion(ContextUtils.getContext()));
        paramMap.put("operation", operation);
        paramMap.put("timestamp", System.currentTimeMillis() + EMPTY_STRING);
        paramMap.put("openId", mStdId);
        return paramMap;
    }

    /**
     * Static, so it keeps no reference to the outer instance and needs only the wrapped callback.
     * Code 200 passes the data string to uploadState and any other code goes to uploadFailure. A
     * reply that is not JSON, lacks code, or lacks data on 200 leads to networkError.
     */
    private static final class UserAuthorizationCredentialsCallBack implements IHttpCallBack {
        private final StrongRefCall<IUserAuthorizationCredentialsCallBack>
                mUserAuthorizationCredentialsCallBack;

        UserAuthorizationCredentialsCallBack(StrongRefCall<IUserAuthorizationCredentialsCallBack>
                                                     userAuthorizationCredentialsCallBack) {
            mUserAuthorizationCredentialsCallBack = userAuthorizationCredentialsCallBack;
        }

        @Override
        public void onSuccess(String json) {
            // get() may return null, so every delivery is guarded; the reply is still parsed when
            // no callback is left.
            IUserAuthorizationCredentialsCallBack callBack =
                    mUserAuthorizationCredentialsCallBack.get();
            try {
                JSONObject rootJson = new JSONObject(json);
                int code = rootJson.getInt(STATE_CODE);
                switch (code) {
                    case CODE_CORRECT:
                        String data = rootJson.getString("data");
                        if (callBack != null) {
                            callBack.uploadState(data);
                        }
                        break;
                    default:
                        if (callBack != null) {
                            callBack.uploadFailure(code);
                        }
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException in sendVerifyCode " + e);
                if (callBack != null) {
                    callBack.networkError();
                }
            }
        }

        @Override
        public void onException(Exception e) {
            IUserAuthorizationCredentialsCallBack callBack =
                    mUserAuthorizationCredentialsCallBack.get();
            Log.d(TAG, "onException: " + e.getMessage());
            if (callBack != null) {
                callBack.networkError();
            }
        }
    }

    /**
     * Logs one request_verify event under start_type with the given verify_status; reports are
     * sent whether or not a callback is still present.
     */
    private void reportVerify(Context context, String result) {
        new EventReporter.Builder("start_type",
                "request_verify").setContext(context)
                .setLogMap("verify_status", result).report();
    }

    /**
     * Inner, not static, because it uses mContext and reportVerify of the outer instance.
     */
    private final class VerifyCodeCallback implements IHttpCallBack {
        private final StrongRefCall<IVerifyCodeCallBack> mVerifyCodeCallBack;

        VerifyCodeCallback(StrongRefCall<IVerifyCodeCallBack> verifyCodeCallBack) {
            mVerifyCodeCallBack = verifyCodeCallBack;
        }

        @Override
        public void onSuccess(String json) {
            Log.d(TAG, "onSuccess: " + json);
            IVerifyCodeCallBack callBack = mVerifyCodeCallBack.get();
            try {
                JSONObject rootJson = new JSONObject(json);
                int code = rootJson.getInt(STATE_CODE);
                switch (code) {
                    // On 200, success is reported before data is read. If data is missing, the
                    // JSONException branch also reports error_by_server_error, so that reply
                    // yields two events and a networkError.
                    case CODE_CORRECT:
                        reportVerify(mContext, "success");
                        String data = rootJson.getString("data");
                        if (callBack != null) {
                            callBack.verifyCodeCorrect(data);
                        }
                        break;
                    case CODE_ERROR:
                    case CODE_INVALID:
                    case CODE_SERVER_ERROR:
                        reportVerify(mContext,
                                "error_by_server_error");
                        if (callBack != null) {
                            callBack.verifyCodeError(code);
                        }
                        break;
                    // Any other code, such as 404 or 0, is reported as error_by_invalid but still
                    // reaches verifyCodeError with that code.
                    default:
                        reportVerify(mContext,
                                "error_by_invalid");
                        if (callBack != null) {
                            callBack.verifyCodeError(code);
                        }
                        break;
                }
            } catch (JSONException e) {
                // Reached when the reply is not JSON or lacks code; the reply may be undecrypted
                // text passed on by HttpClient.
                Log.e(TAG, "JSONException in sendVerifyCode " + e);
                if (callBack != null) {
                    callBack.networkError();
                }
                reportVerify(mContext, "error_by_server_error");
            }
        }

        @Override
        public void onException(Exception e) {
            IVerifyCodeCallBack callBack = mVerifyCodeCallBack.get();
            Log.d(TAG, "onException: " + e.getMessage());
            if (callBack != null) {
                callBack.networkError();
            }
            // Transport failures and null or empty bodies from HttpClient all end here and are
            // reported as error_by_network.
            reportVerify(mContext, "error_by_network");
        }
    }

}

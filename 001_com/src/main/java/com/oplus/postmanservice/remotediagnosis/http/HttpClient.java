package com.oplus.postmanservice.remotediagnosis.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalin.cryptography.EncryptException;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    private static final String TAG = "HttpClient";

    private final Context mContext;
    private final OkHttpClient mClient;
    private CryptoHelper mCryptoHelper;

    /**
     * 初始化发送对象参数
     *
     * @param context 上下文
     */
    public HttpClient(Context context) {
        mContext = context.getApplicationContext();
        mClient = new OkHttpClient();
        mCryptoHelper = new CryptoHelper(mContext);
    }

    /**
     * 清除加密者密钥
     */
    public void clearCryptor() {
        mCryptoHelper = new CryptoHelper(mContext);
    }

    /**
     * 发送http post请求
     *
     * @param method 接口URL
     * @param header 请求头
     * @param params 请求参数
     * @param contentType 发送内容类型
     * @param callBack 回调
     */
    public void callPost(String method, Map<String, String> header, Object params,
                         String contentType, final IHttpCallBack callBack) {
        if (header == null) {
            header = new HashMap<>();
        }
        String paramsJson = DataProcessUtil.getJsonString(params);
        try {
            EncryptResult cryptLog = mCryptoHelper.encrypt(paramsJson);
            paramsJson = cryptLog.getEnStr();
            Log.d(TAG, "callPost body: " + paramsJson);
            String protectedKey = cryptLog.getProtectedKey();
            if (!header.containsKey("protectedKey")) {
                header.put("protectedKey", protectedKey);
            }
        } catch (EncryptException e) {
            Log.e(TAG, "crypto encrypt error " + e);
            header.put("version", "3.1");
        }
        byte[] paramsByte = DataProcessUtil.getBodyByte(paramsJson);
        Request.Builder requestBuilder = new Request.Builder();
        header.forEach(requestBuilder::header);
        if (mContext == null) {
            Log.e(TAG, "init error.");
            return;
        }
        requestBuilder.url(HttpHelper.getServerUrl(mContext, method));
        MediaType mediaType = MediaType.get(contentType);
        RequestBody body = RequestBody.Companion.create(paramsByte, mediaType);
        Request request = requestBuilder.post(body).build();
        enqueueCall(request, callBack);
    }

    private void enqueueCall(final Request request, final IHttpCallBack callBack) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "error accessing the server.");
                callBack.onException(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    Log.e(TAG, "response body is null");
                    callBack.onException(new Exception("response body is null"));
                    return;
                }
                String data = responseBody.string();
                android.util.Log.d(TAG, "onResponse: " + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        data = mCryptoHelper.decrypt(data);
                    } catch (EncryptException e) {
                        Log.e(TAG, "response data decrypt error " + e);
                    }
                    Log.d(TAG, "onResponse: " + data);
                    callBack.onSuccess(data);
                } else {
                    Log.e(TAG, "response body is null");
                    callBack.onException(new Exception("response body is null"));
                }
            }
        });
    }
}

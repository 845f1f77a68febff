/*
 * OkHttp interceptor that adds device and system headers to each outgoing request. When a request
 * has a body, it encrypts it through CryptoHelper and sends it as a POST. It then decrypts the
 * body of successful responses before returning them up the chain. The encryption result supplies
 * both the ciphertext and the protectedKey header. The device id comes from a static field that a
 * callback fills asynchronously and that all instances share.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixsalin.cryptography.EncryptException;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.remotediagnosis.util.SystemUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class RemoteInterceptor implements Interceptor {
    private static final String TAG = "RemoteInterceptor";

    /**
     * Filled by a callback registered once at class load. Until the callback arrives the field is
     * null and the deviceId header is left out.
     */
    private static String sStdId;

    static {
        SystemUtils.getStdID(ContextUtils.getContext(), result -> sStdId = result);
    }

    private CryptoHelper mCryptoHelper;

    public RemoteInterceptor() {
        mCryptoHelper = new CryptoHelper(ContextUtils.getContext());
    }

    private void addHeaders(Request.Builder builder) {
        builder.addHeader("model", SystemUtils.getSystemModel());
        builder.addHeader("otaVersion", CommonUtils.getOtaVersion());
        builder.addHeader("romVersion", SystemUtils.getRomVersion());
        builder.addHeader("colorOSVersion", CommonUtils.getColorOsVersion());
        builder.addHeader("androidVersion", SystemUtils.getAndroidVersion());
        builder.addHeader("uRegion", SystemUtils.getURegion());
        builder.addHeader("language", SystemUtils.getLanguage());
        builder.addHeader("infVersion", "1");

        // Protocol marker sent with every request; a failed encryption later appends a second
        // version value.
        builder.addHeader("version", "4.0");

        if (!TextUtils.isEmpty(sStdId)) {
            builder.addHeader("deviceId", sStdId);
        } else {
            Log.e(TAG, "failed to get devices id!");
        }
    }

    @NonNull
    private String readRequestBody(@NonNull RequestBody body) throws IOException {
        // Serializes the body into memory; UTF-8 is used unless the content type names a charset.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        Charset charset = Charset.forName("UTF-8");
        final MediaType mediaType = body.contentType();
        if (mediaType != null) {
            charset = mediaType.charset(charset);
        }

        return buffer.readString(charset);
    }

    @NonNull
    private String readResponseBody(@NonNull ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        // Requesting Long.MAX_VALUE bytes buffers the whole body; the logged value is the boolean
        // from that request, not body text.
        String result = String.valueOf(source.request(Long.MAX_VALUE));
        android.util.Log.i(TAG, "result=" + result);
        Buffer buffer = source.getBuffer();
        Charset charset = Charset.defaultCharset();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }

        // Reads from a clone so the source buffer is not consumed. When the content type gives no
        // charset, the platform default is used rather than UTF-8.
        return buffer.clone().readString(charset);
    }

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Headers are added before the body is handled, so they are present whether or not
        // encryption succeeds.
        addHeaders(builder);

        //request
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType mediaType = requestBody.contentType();
            try {
                String input = readRequestBody(requestBody);
                // The body is read to a string before encrypting; the encrypted string replaces it
                // and the original content type is kept.
                EncryptResult result = mCryptoHelper.encrypt(input);
                builder.addHeader("protectedKey", result.getProtectedKey());
                requestBody = RequestBody.create(mediaType, result.getEnStr());
            } catch (EncryptException e) {
                //if crypto has some problem, then disable it.
                Log.e(TAG, "crypto encrypt error " + e);
                // On failure requestBody still holds the original body, so the unencrypted content
                // is posted. Because addHeader appends, this value travels alongside the 4.0 added
                // earlier.
                builder.addHeader("version", "3.1");
            }

            // Every request with a body is sent as POST, whatever method it was built with.
            builder = builder.post(requestBody);
        }

        //response
        Response response = chain.proceed(builder.build());
        // Only successful responses with a body are rewritten; others, including error statuses,
        // pass through as they are.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                MediaType mediaType = responseBody.contentType();

                String result;
                try {
                    result = mCryptoHelper.decrypt(readResponseBody(responseBody));
                } catch (EncryptException e) {
                    Log.e(TAG, "response data decrypt error " + e);
                    // A decryption failure keeps the success status but replaces the body with an
                    // empty string, so callers see an empty payload rather than an exception.
                    result = "";
                }

                responseBody = ResponseBody.create(mediaType, result);
                return response.newBuilder().body(responseBody).build();
            }
        }

        return response;
    }

    /**
     * Replaces the helper created in the constructor; later intercept calls use the new one.
     */
    public void setCryptoHelper(CryptoHelper cryptoHelper) {
        mCryptoHelper = cryptoHelper;
    }
}

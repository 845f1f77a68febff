/*
 * Intercepts OkHttp calls and passes each request body through the subclass's encrypt. When
 * isEncryptEnabled returns true, each successful response body also goes through decrypt. Bodies
 * are read as text, transformed, and rebuilt with their original content type. Requests that have
 * a body are encrypted whatever isEncryptEnabled returns; only the response side checks it.
 */
package com.oplus.postmanservice.lib.interceptor;

import android.util.Log;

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

public abstract class BaseEncryptInterceptor implements Interceptor {

    public abstract boolean isEncryptEnabled();

    public abstract String encrypt(String data);

    public abstract String decrypt(String data);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = encryptRequest(request);
        Response response = chain.proceed(request);
        if (!isEncryptEnabled()) {
            return response;
        }
        return decryptResponse(response);
    }

    public final Response decryptResponse(Response response) throws IOException {
        // Responses with a status outside 200 to 299 pass through without decryption.
        if (!response.isSuccessful()) return response;
        ResponseBody oldBody = response.body();
        if (oldBody != null) {
            String oldBodyJson = readResponseBody(oldBody);
            String newBodyJson = decrypt(oldBodyJson);
            ResponseBody newBody = ResponseBody.create(oldBody.contentType(), newBodyJson);
            response = response.newBuilder().body(newBody).build();
        }
        return response;
    }

    public final Request encryptRequest(Request request) throws IOException {
        RequestBody oldBody = request.body();
        if (oldBody != null) {
            String oldBodyJson = readRequestBody(oldBody);
            String newBodyJson = encrypt(oldBodyJson);
            RequestBody newBodyJsonRequest = RequestBody.create(oldBody.contentType(), newBodyJson);
            // newBuilder().post replaces the method along with the body, so the rebuilt request is
            // always sent as POST.
            request = request.newBuilder().post(newBodyJsonRequest).build();
        }
        return request;
    }

    public final String readRequestBody(RequestBody body) throws IOException {
        Buffer requestBuffer = new Buffer();
        body.writeTo(requestBuffer);
        Charset charsetToUse = Charset.forName("UTF-8");
        MediaType mediaType = body.contentType();
        // Uses the content type's charset, falling back to UTF-8 when there is no media type or no
        // charset.
        return requestBuffer.readString(mediaType != null ? mediaType.charset(charsetToUse) : charsetToUse);
    }

    public final String readResponseBody(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        // request(Long.MAX_VALUE) pulls the whole body into the source's buffer, which the clone
        // below then reads.
        Log.i("BaseEncryptInterceptor", "result=" + source.request(Long.MAX_VALUE));
        Buffer buffer = source.getBuffer();
        // Falls back to the platform default charset, not UTF-8 as on the request side.
        Charset charset = Charset.defaultCharset();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        // read from a copy so the source buffer is left unconsumed
        return buffer.clone().readString(charset);
    }

}

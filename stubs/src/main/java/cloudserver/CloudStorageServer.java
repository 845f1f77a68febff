/*
 * Stand-in for the cloud storage server that the app's log uploads go to (no such server is
 * served): a plain HTTP server on 127.0.0.1 speaking the protocol of the cloud storage SDK.
 *  - POST /log-service/v2/config: hands out an upload token (header OCLOUD-TOKEN on later calls),
 *    its AES key (hex) and the upload host (this server).
 *  - POST /log-service/v2/upload: a whole file; POST /log-service/v2/init_multipart_upload,
 *    /upload-part (partNumber, uploadId, key) and /upload_complete: a file in parts;
 *    /abort_upload drops a multipart upload. A part is the multipart form fields fileBody (the
 *    file's bytes, each block of Encrypt-Block-Size bytes AES/CTR encrypted with the token's key
 *    from a zero counter) and checksumBody ({"OCLOUD-CRC32": CRC32 of the encrypted bytes}).
 *    Answers are JSON {"code": 200, ...}; a wrong token answers 401, a wrong checksum 400.
 * files() holds each received file, decrypted, by the name in header OCLOUD-FILE-NAME.
 * The app reads this server's URL from the remote config key dfx_diag_ostorage_url.
 *
 * Run on its own: java -cp <classpath> cloudserver.CloudStorageServer
 */
package cloudserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CloudStorageServer implements Closeable {
    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final String token = UUID.randomUUID().toString();
    private final byte[] aesKey = new byte[32];
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> multipart = new ConcurrentHashMap<>();
    private final BlockingQueue<String> uploaded = new LinkedBlockingQueue<>();

    public CloudStorageServer() throws IOException {
        random.nextBytes(aesKey);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return CloudStorageServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The URL the app's config key dfx_diag_ostorage_url gives. */
    public String url() {
        return server.url("/").toString();
    }

    /** The received files, decrypted, by name. */
    public Map<String, byte[]> files() {
        return files;
    }

    /** The names of the files as they arrive. */
    public BlockingQueue<String> uploaded() {
        return uploaded;
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        try {
            if (path.equals("/log-service/v2/config")) {
                JsonObject data = new JsonObject();
                JsonObject accessToken = new JsonObject();
                accessToken.addProperty("token", token);
                accessToken.addProperty("aesSecretKey", hex(aesKey));
                accessToken.addProperty("expireTime", System.currentTimeMillis() + 3_600_000L);
                JsonObject serverInfo = new JsonObject();
                serverInfo.addProperty("host", url());
                data.add("accessToken", accessToken);
                data.add("serverInfo", serverInfo);
                return ok(data);
            }
            if (!token.equals(request.getHeader("OCLOUD-TOKEN"))) {
                return json(401, "{\"code\":401,\"errmsg\":\"token expired\"}");
            }
            String name = request.getHeader("OCLOUD-FILE-NAME");
            switch (path) {
                case "/log-service/v2/upload": {
                    Map<String, byte[]> parts = parts(request);
                    files.put(name, decrypt(checked(parts), blockSize(request)));
                    uploaded.add(name);
                    JsonObject data = new JsonObject();
                    data.addProperty("key", name);
                    return ok(data);
                }
                case "/log-service/v2/init_multipart_upload": {
                    String uploadId = UUID.randomUUID().toString();
                    multipart.put(uploadId, new TreeMap<>());
                    JsonObject data = new JsonObject();
                    data.addProperty("key", name);
                    data.addProperty("uploadId", uploadId);
                    return ok(data);
                }
                case "/log-service/v2/upload-part": {
                    Map<String, byte[]> parts = parts(request);
                    Map<Integer, byte[]> upload = multipart.get(new String(parts.get("uploadId")));
                    if (upload == null) {
                        return json(200, "{\"code\":404,\"errmsg\":\"no such upload\"}");
                    }
                    upload.put(Integer.parseInt(new String(parts.get("partNumber"))),
                            decrypt(checked(parts), blockSize(request)));
                    return ok(new JsonObject());
                }
                case "/log-service/v2/upload_complete": {
                    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                    String key = body.get("key").getAsString();
                    Map<Integer, byte[]> upload = multipart.remove(body.get("uploadId").getAsString());
                    if (upload == null) {
                        return json(200, "{\"code\":404,\"errmsg\":\"no such upload\"}");
                    }
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    for (byte[] part : upload.values()) {
                        whole.write(part);
                    }
                    files.put(key, whole.toByteArray());
                    uploaded.add(key);
                    return ok(body);
                }
                case "/log-service/v2/abort_upload":
                    return ok(new JsonObject());
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            return json(400, "{\"code\":400,\"errmsg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static int blockSize(RecordedRequest request) {
        return Integer.parseInt(request.getHeader("Encrypt-Block-Size"));
    }

    /** The multipart form fields by name. */
    private static Map<String, byte[]> parts(RecordedRequest request) throws IOException {
        String type = request.getHeader("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, byte[]> parts = new TreeMap<>();
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String field = disposition.replaceAll(".*\\bname=\"([^\"]*)\".*", "$1");
                parts.put(field, part.body().readByteArray());
            }
        }
        return parts;
    }

    /** The encrypted file bytes, once their CRC32 matches the checksum part. */
    private static byte[] checked(Map<String, byte[]> parts) throws IOException {
        byte[] encrypted = parts.get("fileBody");
        JsonObject checksum = JsonParser.parseString(new String(parts.get("checksumBody"))).getAsJsonObject();
        CRC32 crc32 = new CRC32();
        crc32.update(encrypted);
        if (crc32.getValue() != Long.parseLong(checksum.get("OCLOUD-CRC32").getAsString())) {
            throw new IOException("checksum mismatch");
        }
        return encrypted;
    }

    private byte[] decrypt(byte[] encrypted, int blockSize) throws GeneralSecurityException {
        Buffer plain = new Buffer();
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
            plain.write(cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset)));
        }
        return plain.readByteArray();
    }

    private static MockResponse ok(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "success");
        body.add("data", data);
        return json(200, body.toString());
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        CloudStorageServer server = new CloudStorageServer();
        System.out.println("cloud storage server: " + server.url());
        Thread.currentThread().join();
    }
}

/*
 * Runs as an Android service that takes command intents from onStartCommand, passes them to a
 * handler on its own connection_thread looper, and dispatches on the "command" extra. Log and
 * field-diagnosis requests run on a thread pool, while the database request runs on the handler
 * thread. Each request ends in sendFileInChunks, which reads a file in 64 KiB blocks,
 * Base64-encodes each block into a JSON data packet and writes it to the shared
 * ConnectionHolder.session. A lock shared with the queue listener paces the sender: it waits while
 * the session's write queue holds 100 or more requests, and onWriteSent wakes it. onCreate also
 * builds a key and IV spec seeded from a random number and the current date.
 */
package com.oplus.postmanservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.ConnectionRegistry;
import com.oplus.postmanservice.connector.Connector;
import com.oplus.postmanservice.connector.packet.DataPacket;
import com.oplus.postmanservice.connector.packet.JsonPayload;
import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.logcapture.LogCaptureHelper;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.SharedPrefsUtils;
import com.oplus.postmanservice.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.mina.core.write.WriteRequestQueue;
import org.json.JSONException;
import org.json.JSONObject;

public class StampCoreService extends BaseService {
    private static final String TAG = "StampCoreService";

    /**
     * Pattern for the date part of the key seed, eight digits of year, month and day.
     */
    private static final String KEY_DATE_FOMAT = "yyyyMMdd";

    private Context context;
    private Handler handler;

    /**
     * Monitor shared by the wait loop in sendFileInChunks and by the queue listener that notifies
     * it; the finally block of each transfer notifies it once more.
     */
    private final Object lock = new Object();
    private final Connector.QueueListener queueListener = new Connector.QueueListener() {
        @Override
        public void onWriteQueued(WriteRequestQueue writeRequestQueue) {

        }

        @Override
        public void onWriteSent(WriteRequestQueue writeRequestQueue) {
            // The limit of 100 matches the wait condition in sendFileInChunks, so a sender blocked
            // at 100 queued writes is woken as soon as one write completes.
            synchronized (lock) {
                // wake up the sender once the write queue has drained below the limit
                if (writeRequestQueue.size() < 100) {
                    lock.notifyAll();
                }
            }
        }
    };

    /**
     * Filled together by initCipher, with the key and the IV built from the same 16 bytes of
     * keySeed.
     */
    private SecretKeySpec secretKeySpec = null;
    private IvParameterSpec ivParameterSpec = null;
    private String keySeed = null;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        postCommand(intent);
        // With START_NOT_STICKY the system does not restart the service to redeliver a command if
        // the process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Hands the intent to the connection thread as message 1001; if no looper was obtained the
     * handler is null and the command is dropped without a log.
     */
    private void postCommand(Intent intent) {
        Message msg = Message.obtain();
        msg.what = 1001;
        msg.obj = intent;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private void startForegroundNotification() {
        HandlerThread connectionThread = new HandlerThread("connection_thread");
        connectionThread.start();

        context = getApplicationContext();

        // getLooper waits until the thread has prepared its looper and returns null only if the
        // thread is no longer alive, in which case handler stays null.
        Looper looper = connectionThread.getLooper();
        if (looper != null) {
            handler = new MessageHandler(looper);
        }

        // The specs are built once per service instance.
        if (secretKeySpec == null || ivParameterSpec == null || keySeed == null) {
            initCipher();
        }

    }


    /**
     * Runs on connection_thread and ignores any message other than 1001.
     */
    class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1001) {
                handleParserCommand((Intent) msg.obj);
            }
        }
    }

    private void handleParserCommand(Intent commandIntent) {
        if (commandIntent == null) {
            Log.w(TAG, "handleParserCommand() invalid data");
            return;
        }

        String command = commandIntent.getStringExtra("command");
        // A missing command extra becomes the empty string, because switching on a null String
        // throws NullPointerException; it then falls through to the default log. get_dbfile is
        // sent inline and holds this thread for the whole transfer, while the other two commands
        // free it at once.
        switch (command == null ? "" : command) {
            case "get_logfile":
                TaskThreadPoolUtils.getInstance().execute(() -> getLogFile(commandIntent));
                break;

            case "stop_catch_log":
                TaskThreadPoolUtils.getInstance().execute(() -> stopCatchLog(commandIntent));
                break;
            case "get_dbfile":
                sendDbFile();
                break;

            default:
                Log.d(TAG, "handleParserCommand() unhandled command: " + command);
                break;
        }
    }

    private void getLogFile(Intent commandIntent) {
        sendLogFile(commandIntent);
    }


    private void stopCatchLog(Intent commandIntent) {
        sendOlcCollectLog(commandIntent);
    }

    /**
     * 发送log文件
     *
     * @param commandIntent commandIntent
     */
    private void sendLogFile(Intent commandIntent) {
        LogReporter.reportStartLog(this);

        // The early-prepared flag from shared preferences is passed to Utils.prepareLog, whose
        // returned path is used only by the adb route.
        boolean isLogsEarlyPrepared = SharedPrefsUtils.getBool("shared_data", context, "is_early_prepared");
        Log.i(TAG, "sendLogFile() start, is logs early prepared: " + isLogsEarlyPrepared);

        String logType = commandIntent.getStringExtra("log_type");
        String filePath = Utils.prepareLog(logType, isLogsEarlyPrepared);

        String logMode = commandIntent.getStringExtra("log_mode");
        // Socket mode streams the zip at Constants.STAMP_LOG_ZIP_PATH through the session; any
        // other mode, including a missing extra, sends the client the path to pull over adb and
        // reports success at once.
        if ("socket".equals(logMode)) {
            Log.i(TAG, "sendLogFile() from socket");
            String command = "log_file_buffer";
            sendFileInChunks(command, Constants.STAMP_LOG_ZIP_PATH);
        } else {
            Log.i(TAG, "sendLogFile() from adb pull by client");
            Utils.ackToClient("log_file_ready", filePath);
            LogReporter.reportReturnLog(this);
        }
        Log.i(TAG, "sendLogFile() end");
        // The reported size is that of STAMP_LOG_ZIP_PATH in both modes; File.length gives 0 when
        // the file is absent.
        reportLogSize(Formatter.formatFileSize(this, new File(Constants.STAMP_LOG_ZIP_PATH).length()));
    }

    private void sendOlcCollectLog(Intent commandIntent) {
        LogReporter.reportStartLog(this);
        Log.i(TAG, "sendOlcCollectLog() start");

        String filePath = commandIntent.getStringExtra("filed_diagnosis_log_path");
        String command = "stop_catch_log_result";
        sendFileInChunks(command, filePath);

        Log.i(TAG, "sendOlcCollectLog() end");
        // The size is read before LogCaptureHelper clears the field-diagnosis logs on the next
        // line.
        reportLogSize(Formatter.formatFileSize(this, new File(filePath).length()));
        LogCaptureHelper.clearFieldDiagnosisLogs();
    }


    /**
     * Sends one diagnosis_log_collection event whose log_size is the human-readable string from
     * Formatter.formatFileSize.
     */
    private void reportLogSize(String formatFileSize) {
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put("log_size", formatFileSize);
        EventReporter.report(this, "diagnosis_log_collection", keyValueMap);
    }

    private void sendDbFile() {
        String filePath = "/data/persist_log/stamp/stamp.db";
        // When the database file fails FileUtils.isFileValid an empty path is passed instead; it
        // names no existing file, so the client gets the empty-packet reply under the same
        // db_file_buffer command.
        if (!FileUtils.isFileValid(filePath)) {
            String command = "db_file_buffer";
            sendFileInChunks(command, "");
        } else {
            String command = "db_file_buffer";
            sendFileInChunks(command, filePath);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionRegistry.setQueueListener(null);
        if (handler != null) {
            // quitSafely lets messages already due finish before the connection thread's looper
            // stops.
            handler.getLooper().quitSafely();
        }
    }

    /**
     * One JSONObject is reused for every packet: command, protocol_version and total_size stay
     * fixed while cur_size, buffer_num and buffer_data are overwritten. For a 150000-byte file the
     * reads typically return 65536, 65536 and 18928 bytes, giving packets numbered 1 to 3 with
     * those cur_size values and total_size 150000.
     */
    private void sendFileInChunks(String command, String filePath) {
        final byte[] buffer = new byte[65536];

        final File file = new File(filePath);
        // total_size is taken before the existence check, and File.length returns 0 for a missing
        // file.
        JSONObject sentMsg = buildSentMsg(command, file.length());
        if (!file.exists()) {
            Log.w(TAG, "sendFileToPCTools() " + filePath + " not exists");
            sendEmptyMsg(sentMsg);
            LogReporter.reportReturnError(this, "error_by_file_not_exist",
                    filePath + " not exists");
            return;
        }

        FileInputStream inputStream = null;
        try {
            // The listener is registered before the first write so onWriteSent can wake the wait
            // below.
            ConnectionRegistry.setQueueListener(queueListener);

            int count;
            int packageNum = 0;
            inputStream = new FileInputStream(file);
            while ((count = inputStream.read(buffer)) != -1) {
                packageNum++;
                String content = buildContent(buffer, count);
                sendDataPacket(sentMsg, count, packageNum, content);

                // After each packet the sender waits while 100 or more writes are queued, so about
                // 100 chunks at most sit unsent; the listener is set again around each wait, and
                // the loop ends at once if the session becomes null.
                synchronized (lock) {
                    ConnectionRegistry.setQueueListener(queueListener);
                    while (ConnectionHolder.session != null
                            && (ConnectionHolder.session.getWriteRequestQueue().size()
                            >= 100)) {
                        lock.wait();
                        ConnectionRegistry.setQueueListener(queueListener);
                        Log.w(TAG, "wait send");
                    }
                }
            }
            // Success means every chunk was handed to the session, not that the client received
            // it.
            LogReporter.reportReturnLog(this);
        } catch (Exception e) {
            Log.e(TAG, "sendFileToPCTools() exception happened, send empty msg");
            sendEmptyMsg(sentMsg);
            LogReporter.reportReturnError(this, "error_by_unknown_exception",
                    e.getMessage());
        } finally {
            // Runs on every path: closes the stream, unregisters the listener and wakes any thread
            // still waiting on the lock.
            FileUtils.closeStream(inputStream);
            synchronized (lock) {
                ConnectionRegistry.setQueueListener(null);
                lock.notifyAll();
            }
        }
    }

    /**
     * A JSONException from put is only logged, so the caller can receive a partly filled object.
     */
    private JSONObject buildSentMsg(String command, long size) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("command", command);
            jsonObject.put("protocol_version", Constants.PROTOCOL_VERSION);
            jsonObject.put("total_size", size);
        } catch (JSONException e) {
            Log.e(TAG, "getSentMsg() ex " + e.toString());
        }

        return jsonObject;
    }

    /**
     * Sends cur_size 0, buffer_num 0 and empty buffer_data, keeping the command and total_size
     * already in msg.
     */
    private void sendEmptyMsg(JSONObject msg) {
        int size = 0;
        int num = 0;
        String content = "";
        sendDataPacket(msg, size, num, content);
    }

    /**
     * Changes msg in place and wraps it in a JsonPayload and DataPacket; with no session the
     * packet is dropped without error.
     */
    private void sendDataPacket(JSONObject msg, int size, int num, String content) {
        try {
            msg.put("cur_size", size);
            msg.put("buffer_num", num);
            msg.put("buffer_data", content);
        } catch (JSONException e) {
            Log.e(TAG, "sendEmptyMsg() ex " + e.toString());
        }

        JsonPayload payload = new JsonPayload();
        payload.setJson(msg);

        DataPacket packet = new DataPacket("data", 0, payload);
        if (ConnectionHolder.session != null) {
            ConnectionHolder.session.write(packet);
        }
    }

    /**
     * Only the first readNum bytes are encoded, since a short final read leaves bytes of the
     * previous block in the buffer; 18928 bytes become a 25240-character string.
     */
    private String buildContent(byte[] buffer, int readNum) {
        byte[] validBuffer = Arrays.copyOf(buffer, readNum);
        //Base64 encode
        return Base64.getEncoder().encodeToString(validBuffer);
    }

    /**
     * The 16 UTF-8 bytes of keySeed serve as both the AES key spec and the IV spec; 16 bytes make
     * a 128-bit key.
     */
    private void initCipher() {
        generateKeySeed();
        if (keySeed != null) {
            byte[] keySeedBytes = keySeed.getBytes(StandardCharsets.UTF_8);
            secretKeySpec = new SecretKeySpec(keySeedBytes, "AES");
            ivParameterSpec = new IvParameterSpec(keySeedBytes);
        }
    }

    private void generateKeySeed() {
        // nextInt(999999) yields 0 to 999998, so the seed is at most 6 digits plus 8 date digits;
        // 42 with the date gives 10 characters, padded with six zeros to 16.
        final String RANDOM_SEED = String.valueOf(new SecureRandom().nextInt(999999));
        final String currentDate = DateUtils.formatCurrentTime(KEY_DATE_FOMAT);
        final String seed = RANDOM_SEED + currentDate;
        keySeed = fitTo16Chars(seed);
    }

    /**
     * Cuts longer input to its first 16 characters and right-pads shorter input with '0'; seeds
     * from generateKeySeed are at most 14 characters, so only padding happens here.
     */
    private String fitTo16Chars(String srcStr) {
        int srcLen = srcStr.length();
        Log.d(TAG, "autoFitString = srcLen = " + srcLen);
        if (srcLen == 16) {
            return srcStr;
        } else if (srcLen > 16) {
            return srcStr.substring(0, 16);
        } else {
            int offset = 16 - srcLen;
            StringBuilder stringBuilder = new StringBuilder(srcStr);
            for (int i = 0; i < offset; i++) {
                stringBuilder.append("0");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Start, success and error events share the log_type key; error events carry no time entry.
     */
    private static class LogReporter {
        static void reportStartLog(Context context) {
            new EventReporter.Builder("log_type", "start_log")
                    .setContext(context)
                    .setLogMap("time", DateUtils.formatCurrentTime()).report();
        }

        static void reportReturnLog(Context context) {
            new EventReporter.Builder("log_type", "return_log")
                    .setContext(context)
                    .setLogMap("return_status", "success")
                    .setLogMap("time", DateUtils.formatCurrentTime()).report();
        }

        static void reportReturnError(Context context, String errorType, String errorInfo) {
            new EventReporter.Builder("log_type", "return_log")
                    .setContext(context)
                    .setLogMap("return_status", "error")
                    .setLogMap("error_type", errorType)
                    .setLogMap("error_info", errorInfo)
                    .report();
        }

    }
}

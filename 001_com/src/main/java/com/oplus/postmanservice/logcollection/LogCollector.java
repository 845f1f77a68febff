/*
 * Builds a zip of diagnostic logs in the app cache and streams that zip to a caller-supplied
 * listener. prepareLog starts a LogCollectionThread unless the early-prepared flag is set, then
 * polls the "log_ready" preference every 500 ms. The thread parses the XML log config, from the
 * asset or the files-dir copy, whichever the version check picks. It then hands the special-log
 * list to the oidtlogs service through system properties and waits for it. Next it zips every
 * configured path under a per-entry size limit and stores DONE or ERROR in "log_ready".
 * sendLogFile reads the zip in 64 KB chunks, and Reporter turns each stage into an event; the
 * static sLogType is shared by all instances.
 */
package com.oplus.postmanservice.logcollection;

import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Xml;

import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;
import com.oplus.wrapper.os.SystemProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class provide method to collect logs
 */
public class LogCollector {
    /**
     * Files-dir copy of the log config: appendToFieldConfig extends it, deleteFieldConfig removes
     * it, and parseLogConfig reads it unless the asset copy has a higher version.
     */
    private static final String FIELD_LOG_CONFIG_PATH = CommonUtils.getFilesDir() + "field_log_config.xml";
    /**
     * Output of collectLogs; getLogZipLength measures this file.
     */
    private static final String OIDT_LOGS_ZIP_PATH = CommonUtils.getCacheDir() + "oidt_logs.zip";
    /**
     * Directory the oidtlogs service fills with special logs; buildEntryName strips it from entry
     * names and cleanUpLogs deletes it.
     */
    private static final String BASE_PATH_DIR = "/data/persist_log/oidt_logs/";
    /**
     * Base directory for dump output files, also stripped from zip entry names by buildEntryName.
     */
    private static final String CACHE_DIR = CommonUtils.getCacheDir();

    private static final String TAG = "LogCollector";

    /**
     * These values are stored under "log_ready" in the "shared_data" prefs. LogCollectionThread
     * writes DONE or ERROR, and prepareLog treats either as finished.
     */
    private static final String WAIT_LOG_COLLECT_COMPLETED_DONE = "1";
    private static final String WAIT_LOG_COLLECT_COMPLETED_ON_GOING = "3";
    private static final String WAIT_LOG_COLLECT_COMPLETED_ERROR = "2";

    private final Context mContext;
    /**
     * Static, so every instance and every sendLogFile call reports the type last given to
     * setLogType; it stays null until setLogType is called.
     */
    private static String sLogType;

    /**
     * Running byte count for the config entry being zipped; collectLogs resets it to 0 before each
     * entry, and zipFileOrDirectory stops once it reaches mSizeLimit.
     */
    private int mBytesWritten;
    private int mSizeLimit;
    /**
     * Module attribute to its configs in document order; stays null unless parseLogConfig reached
     * START_DOCUMENT, and then collectLogs returns false.
     */
    private Map<String, List<LogConfig>> mLogConfigsByModule;
    /**
     * Space-separated list of special-log paths gathered while parsing, written to
     * special_logs.txt for the oidtlogs service.
     */
    private StringBuilder mSpecialLogsBuilder;

    public LogCollector(Context context) {
        mContext = context;
    }

    /**
     * @param context the application context
     */
    public static void setEarlyPrepared(Context context) {
        // Once this flag is set, prepareLog starts no new collector and halves its wait;
        // clearSharedData resets it.
        SharedPrefsUtils.putBoolean(context, "shared_data",
                "is_early_prepared", true);
    }

    public static void setLogReady(Context context, String ready) {
        SharedPrefsUtils.put(context, "shared_data",
                "log_ready", ready);
    }

    /**
     * Sorts newest first and returns only the sign of the difference, so the long gap is never
     * cast to int. Example: f1 modified at 2000 and f2 at 1000 gives 1000, so the result is -1 and
     * f1 comes first.
     */
    private static int compareByLastModified(File f1, File f2) {
        long result = f1.lastModified() - f2.lastModified();
        return result < 0 ? 1 : (result == 0 ? 0 : -1);
    }

    public static void appendToFieldConfig(String logContent) {
        FileUtils.writeFile(FIELD_LOG_CONFIG_PATH, logContent, true);
    }

    /**
     * prepare log and wait completed
     *
     * @param type the log type
     * @return ready status
     */
    public static String prepareLog(String type) {
        Context context = ContextUtils.getContext();
        long startTime = System.currentTimeMillis();
        int counter = 0;
        // 240 polls of 500 ms wait up to 120 s; the early-prepared path halves this to 120 polls,
        // or 60 s.
        int maxCount = 240;
        String ready = WAIT_LOG_COLLECT_COMPLETED_ON_GOING;

        // When early-prepared, a collection is assumed to be started already, so this call only
        // waits for its state.
        if (!isEarlyPrepared(context)) {
            // start collecting logs in a background thread
            new LogCollector(context).start(type);
        } else {
            maxCount /= 2;
        }

        // The loop always runs at least once, so ready always holds a value read from prefs. On
        // timeout counter equals maxCount, and reportGrabResult then reports "timeout".
        while (counter < maxCount) {
            SystemClock.sleep(500);
            ready = getLogReadyState(context);
            // DONE or ERROR ends the wait early. The value returned is the last state read,
            // which may be "" if nothing was stored.
            if (WAIT_LOG_COLLECT_COMPLETED_DONE.equals(ready)) {
                Log.i(TAG, "prepareLog() log ready done");
                break;
            }
            if (WAIT_LOG_COLLECT_COMPLETED_ERROR.equals(ready)) {
                Log.w(TAG, "prepareLog() log collection error");
                Reporter.reportGrabError(type, startTime, "collect_error");
                return ready;
            }
            counter++;
        }

        // Reached after DONE (counter below maxCount, reported as success) or after the time runs
        // out (reported as an error).
        Reporter.reportGrabResult(counter, maxCount, type, startTime);

        return ready;
    }

    /**
     * after detection, delete log
     */
    public static void cleanUpLogs() {
        Log.i(TAG, "finishDetect() ");
        Log.i(TAG, "deletePathInner() " + BASE_PATH_DIR);
        // The removal is also requested from the oidtlogs service through a property set before
        // ctl.start. After that the same directory and the whole app cache are deleted in-process,
        // which removes the zip and any dump files.
        SystemProperties.set("sys.oidt.remove_path", BASE_PATH_DIR);
        SystemProperties.set("ctl.start", "oidtlogs");
        FileUtils.deleteFiles(BASE_PATH_DIR);
        FileUtils.deleteFiles(ContextUtils.getContext().getCacheDir().getAbsolutePath() + File.separator);
    }

    /**
     * delete field config
     *
     * @return config file path
     */
    public static String deleteFieldConfig() {
        // delete old log config file
        String filePath = FIELD_LOG_CONFIG_PATH;
        FileUtils.deleteFiles(filePath);
        return filePath;
    }

    public static String getLogReadyState(Context context) {
        return SharedPrefsUtils.getString(context,
                "shared_data",
                "log_ready", "");
    }

    // the length of the collected log zip
    public static long getLogZipLength() {
        // File.length returns 0 when the zip does not exist.
        return new File(OIDT_LOGS_ZIP_PATH).length();
    }

    public static boolean isEarlyPrepared(Context context) {
        return SharedPrefsUtils.getBoolean(context,
                "shared_data",
                "is_early_prepared", false);
    }

    public static void reportReturnSuccess(String protocol, String logType, long size) {
        Reporter.reportReturnSuccess(ContextUtils.getContext(), protocol, logType, size);
    }

    public static void reportLogSize() {
        long size = getLogZipLength();
        // The size is formatted as human-readable text before it is reported.
        String humanReadableSize = Formatter.formatFileSize(ContextUtils.getContext(), size);
        Reporter.reportLogSize(ContextUtils.getContext(), humanReadableSize);
    }

    public static void reportStartLog(String type, String openEmergencySpda) {
        // The connection state is sent as 1 or 0.
        int connect = WirelessStatus.getInstance().isConnected() ? 1 : 0;
        Reporter.reportStartLog(ContextUtils.getContext(), DetectTypeEnum.FIELD_DIAGNOSIS.ordinal(),
                connect, type, openEmergencySpda);
    }

    /**
     * Clears every key in "shared_data", including log_ready and is_early_prepared, so the next
     * prepareLog starts a fresh collection; failures are only logged.
     */
    public static void clearSharedData(Context mContext) {
        try {
            SharedPrefsUtils.clear(mContext, "shared_data");
        } catch (Exception e) {
            Log.e(TAG, "init() " + e);
        }
    }

    public static void sendLogFile(String protocol, SendLogFileListener listener, String filePath) {
        // open the file
        Log.w(TAG, "start sendLogFile");
        Context context = ContextUtils.getContext();
        // The same array is refilled for every chunk, so a listener must consume or copy the data
        // before sendData returns.
        final byte[] buffer = new byte[64 * 1024];
        File file = new File(filePath);
        // This is read before the existence check, and length is 0 for a missing file, so that
        // case sends sendEmpty(0).
        long totalSize = file.length();
        if (!file.exists()) {
            Log.w(TAG, "sendFileToPCTools() " + filePath + " not exists");
            listener.sendEmpty(totalSize);
            Reporter.reportReturnError(context, protocol, sLogType, "error_by_file_not_exist",
                    filePath + " not exists", 0);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Packet number handed to sendData, starting at 1. Example: a 150 KB file goes out as
            // packets 1, 2 and 3 of 64, 64 and 22 KB.
            long count = 0;
            int len;
            listener.onStart();
            while ((len = fis.read(buffer)) != -1) {
                listener.sendData(buffer, len, ++count, totalSize);
            }
            listener.onCompleted();
            Reporter.reportReturnSuccess(context, protocol, sLogType, totalSize);
        } catch (Exception e) {
            Log.e(TAG, "sendFileToPCTools() exception happened, send empty msg");
            // send empty data to finish sendFileToPCTools thread
            listener.sendEmpty(totalSize);
            Reporter.reportReturnError(context, protocol, sLogType, "error_by_unknown_exception", e.getMessage(), totalSize);
        } finally {
            FileUtils.closeStream(fis);
        }

    }

    public static void setLogType(String logType) {
        sLogType = logType;
    }

    /**
     * start the collector log
     *
     * @param type log type name
     */
    public void start(String type) {
        Log.d(TAG, "start() ");
        // Returns at once; the outcome is seen only through the log_ready preference.
        new LogCollectionThread(type).start();
    }

    /**
     * Recursively adds a file or directory tree under prefix. The limit is checked before a file
     * is added, so the file that crosses it is still written in full. Example: limit 100 with
     * files of 60 and 70 gives counts of 60 and then 130, and a third file is skipped.
     */
    private void zipFileOrDirectory(File fileToZip, String prefix, ZipOutputStream zos) {
        // check if the current total length exceed the limit
        if (mBytesWritten >= mSizeLimit) {
            return;
        }

        // Counted before the write, so a file that then fails to read still uses up budget. A
        // directory's own length() is added too, whatever the file system reports for it.
        mBytesWritten += fileToZip.length();
        String path = buildEntryName(prefix, fileToZip);

        if (fileToZip.isFile()) {
            // If it is a single file, write it into the zip package
            ZipEntry ze = new ZipEntry(path);
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(fileToZip));
                zos.putNextEntry(ze);
                byte[] buffer = new byte[64 * 1024];
                int buffLen;
                while ((buffLen = in.read(buffer)) != -1) {
                    zos.write(buffer, 0, buffLen);
                }
                zos.closeEntry();
            } catch (IOException e) {
                // ZipOutputStream rejects a second entry with the same name with a "duplicate
                // entry" message. Configs can point at overlapping paths, so that case is dropped
                // without logging.
                if (!e.toString().contains("duplicate entry")) {
                    Log.e(TAG, "zip() " + e.toString());
                }
                return;
            } finally {
                FileUtils.closeStream(in);
            }
            Log.i(TAG, "zip() list: " + fileToZip.getAbsolutePath());
            return;
        }
        // If it is a directory, get all the files and process them recursively
        File[] files = fileToZip.listFiles();
        if (files == null) {
            Log.e(TAG, "zip() list files null " + fileToZip.getAbsolutePath());
            return;
        }

        // Newest first, so when the limit is reached it is the oldest files that are left out.
        Arrays.sort(files, LogCollector::compareByLastModified);

        // An empty directory is kept as a name ending in a separator, so it still appears in the
        // zip.
        if (files.length <= 0) {
            Log.d(TAG, "zip() empty directory " + fileToZip.getAbsolutePath());
            ZipEntry ze = new ZipEntry(path + File.separator);
            try {
                zos.putNextEntry(ze);
                zos.closeEntry();
            } catch (IOException e) {
                if (!e.toString().contains("duplicate entry")) {
                    Log.e(TAG, "zip() " + e.toString());
                }
            }
        }

        for (File file : files) {
            if (mBytesWritten >= mSizeLimit) {
                Log.w(TAG, "zip() size of current directory exceeds " + mSizeLimit
                        + ", abandon the rest");
                return;
            }
            // The same prefix is passed down; nesting shows up through the path part that
            // buildEntryName keeps.
            zipFileOrDirectory(file, prefix, zos);
        }
    }

    /**
     * Returns false only when the setup check fails, the config map is null or the zip cannot be
     * opened. Failures on single entries are logged and still count as success.
     */
    private boolean collectLogs(String filterTypes) {
        String path = OIDT_LOGS_ZIP_PATH;
        if (!FileUtils.mkdirs(path) || mLogConfigsByModule == null) {
            Log.w(TAG, "collectLogs() operation error");
            return false;
        }
        BufferedOutputStream fileOutputStream;
        try {
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "collectLogs() ", e);
            return false;
        }

        Log.i(TAG, "collectLogs() start");
        ZipOutputStream zos = new ZipOutputStream(fileOutputStream);
        // Modules come in HashMap order, which is unspecified; configs within a module keep
        // document order.
        for (Map.Entry<String, List<LogConfig>> configList : mLogConfigsByModule.entrySet()) {
            // Holds the duplication key of the last collected config in this module. A config
            // whose non-empty key equals it is skipped; for example, two adjacent configs with key
            // "a" collect only the first.
            String lastPath = "";
            for (LogConfig config : configList.getValue()) {
                String logType = config.getType();
                // An empty filter collects every type, and type "100" is collected under any
                // filter. The test compares each comma-separated code of the filter exactly, so a
                // filter "101,205" does not admit type "10".
                if (!TextUtils.isEmpty(filterTypes) && !"100".equals(logType)
                        && !containsType(filterTypes, logType)) {
                    continue;
                }
                String duplication = config.getDuplication();
                if (!TextUtils.isEmpty(duplication) && lastPath.equals(duplication)) {
                    continue;
                }
                // Each config gets its own budget, starting from zero.
                mBytesWritten = 0;
                File fileToZip = new File(config.getPath());
                if (!fileToZip.exists() || !fileToZip.canRead()) {
                    Log.w(TAG, "collectLogs() " + fileToZip.getAbsolutePath() + " exists: " + fileToZip.exists() + ", canRead: " + fileToZip.canRead());
                    continue;
                }

                // limit_size is compared with File.length sums, so it is in bytes. Example: " 500
                // " trims to 500, and a non-numeric value means no limit.
                String temp = config.getLimitSize();
                temp = temp.trim();
                try {
                    mSizeLimit = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    mSizeLimit = Integer.MAX_VALUE;
                }

                zipFileOrDirectory(fileToZip, config.getModule(), zos);
                // Updated only after a zip attempt, so configs skipped for being missing or
                // unreadable do not affect duplicate detection.
                lastPath = duplication;
            }
        }

        // Closing the zip stream writes the zip's central directory and closes the underlying file
        // stream as well.
        FileUtils.closeStream(zos);
        FileUtils.closeStream(fileOutputStream);
        Log.i(TAG, "collectLogs() end");
        return true;
    }

    /**
     * Matches whole trimmed tokens only. Example: "101, 205" matches "205" but not "10" or "20".
     */
    private static boolean containsType(String filterTypes, String logType) {
        for (String token : filterTypes.split(",")) {
            if (token.trim().equals(logType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs Debug.dumpService into the target file and returns the file's text only when it is
     * under 1000 bytes; otherwise it returns "". A null config also gives "".
     */
    private String execCommand(LogCollector.DumpConfig dumpConfig) {
        if (dumpConfig == null) {
            return "";
        }

        String result = "";
        File dumpFile = new File(dumpConfig.getFilePath());
        RandomAccessFile input = null;

        try {
            // A missing target is created first; if creation fails the dump is not run.
            if (!dumpFile.exists() && !dumpFile.createNewFile()) {
                Log.d(TAG, "execCommand() failed to create file " + dumpFile.getPath());
                return result;
            }

            input = new RandomAccessFile(dumpFile, "rw");
            Log.i(TAG, "execCommand() " + dumpConfig.toString());
            // The output is written through the file descriptor, and the seek back to 0 below lets
            // readLine read it from the start.
            Debug.dumpService(dumpConfig.getServiceName(), input.getFD(), dumpConfig.getArgs());

            // check dump file length
            input.seek(0);
            if (dumpFile.length() < 1000) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = input.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            }
        } catch (IOException e) {
            Log.e(TAG, "execCommand() error " + e.toString() + " " + dumpFile.getAbsolutePath());
        } finally {
            FileUtils.closeStream(input);
        }

        return result;
    }

    /**
     * Builds a zip entry name from prefix and path. Example: prefix "wifi" with
     * "/data/persist_log/oidt_logs/wifi/a.log" splits to "wifi/a.log", becomes "/wifi/a.log" and
     * then "wifi/wifi/a.log". A file outside both base dirs keeps its absolute path, so
     * "/sdcard/x.log" gives "wifi/sdcard/x.log".
     */
    private String buildEntryName(String prefix, File file) {
        String filePath = file.getAbsolutePath();
        String base = "/data/persist_log/oidt_logs/";
        if (filePath.contains(base)) {
            String[] split = filePath.split(base);
            filePath = split[1];
        } else if (filePath.contains(CACHE_DIR)) {
            String[] split = filePath.split(CACHE_DIR);
            filePath = split[1];
        }

        if (!filePath.startsWith("/")) {
            filePath = "/" + filePath;
        }
        return prefix + filePath;
    }

    /**
     * Turns a redirect command into a DumpConfig and returns null when there is no ">". Example:
     * "dumpsys activity -a > act.txt" trims to "activity -a > act.txt". That yields service
     * "activity", args ["-a"] (the loop stops at ">") and file CACHE_DIR + "act.txt".
     */
    private LogCollector.DumpConfig parseDumpCommand(String cmdLine) {
        if (!cmdLine.contains(">")) {
            return null;
        }
        String[] args;
        if (cmdLine.contains("dumpsys")) {
            cmdLine = cmdLine.replaceFirst("dumpsys", "");
            cmdLine = cmdLine.trim();
        }

        args = cmdLine.split(" ");
        LogCollector.DumpConfig service = new LogCollector.DumpConfig();
        service.setServiceName(args[0].trim());

        String fileName = args[args.length - 1];
        service.setFilePath(CACHE_DIR + fileName.trim());

        List<String> arrayList = new ArrayList<>();
        for (int index = 1; index < args.length - 1; index++) {
            String arg = args[index];
            if (">".equals(arg)) {
                break;
            }

            arrayList.add(arg);
        }

        service.setArgs(arrayList.toArray(new String[0]));

        return service;
    }

    /**
     * Returns the text of the first <version> element. A null stream, no such element or a parse
     * error gives "0". The stream is always closed here, so callers must reopen it to read again.
     */
    private String getLogConfigVersion(InputStream inputStream) {
        if (inputStream == null) {
            return "0";
        }

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, null);

            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if ((type == XmlPullParser.START_TAG) &&
                        "version".equals(xmlPullParser.getName())) {
                    return xmlPullParser.nextText();
                }
                type = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "getLogConfigVersion() error ", e);
        } finally {
            FileUtils.closeStream(inputStream);
        }

        return "0";
    }

    /**
     * A missing files-dir copy reads as version "0", so the asset wins whenever its version is
     * above 0. An IOException, such as a missing asset, also counts as newer.
     */
    private boolean isAssetConfigNewer() {
        try {
            InputStream assetInputStream = mContext.getResources().getAssets().open("field_log_config.xml");
            String filePath = FIELD_LOG_CONFIG_PATH;
            FileInputStream fileInputStream = null;
            if (FileUtils.isFileValid(filePath)) {
                fileInputStream = new FileInputStream(filePath);
            }
            String assetVersion = getLogConfigVersion(assetInputStream);
            String fileVersion = getLogConfigVersion(fileInputStream);
            return Long.parseLong(assetVersion) > Long.parseLong(fileVersion);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads the chosen config and fills mLogConfigsByModule and mSpecialLogsBuilder. Both are
     * recreated at START_DOCUMENT, so each parse replaces earlier contents. On a parse error,
     * whatever was read before the error is kept.
     */
    private void parseLogConfig() {
        InputStream inputStream = null;

        try {
            // 1. if there is new version of field_log_config.xml
            if (isAssetConfigNewer()) {
                inputStream = mContext.getResources().getAssets().open("field_log_config.xml");
            } else {
                inputStream = new FileInputStream(FIELD_LOG_CONFIG_PATH);
            }

            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, null);

            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        mLogConfigsByModule = new HashMap<>();
                        mSpecialLogsBuilder = new StringBuilder();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if ("log".equals(tagName)) {
                            parseLogElement(xmlPullParser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    default:
                        break;
                }
                type = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "parseLogConfig() error ", e);
        } finally {
            // 4.close stream
            FileUtils.closeStream(inputStream);
        }
    }

    /**
     * Adds one LogConfig per <log> element, or two for class "file|special". For "command" the
     * path is replaced by the dump output or traces path, and for "special" by its copy under
     * BASE_PATH_DIR; other classes keep path as written.
     */
    private void parseLogElement(XmlPullParser xmlPullParser) {
        String module = xmlPullParser.getAttributeValue(null, "module");
        String logType = xmlPullParser.getAttributeValue(null, "type");
        String dataType = xmlPullParser.getAttributeValue(null, "class");
        String path = xmlPullParser.getAttributeValue(null, "path");
        // "none" means the location comes from the path_new attribute instead.
        if ("none".equals(path)) {
            path = xmlPullParser.getAttributeValue(null, "path_new");
        }
        String duplication = xmlPullParser.getAttributeValue(null, "duplication");
        String limitSize = xmlPullParser.getAttributeValue(null, "limit_size");

        List<LogConfig> logConfigs = mLogConfigsByModule.get(module);
        if (logConfigs == null) {
            logConfigs = new ArrayList<>();
        }

        // The dump runs during parsing, so its output file exists by the time collectLogs zips it.
        if ("command".equals(dataType)) {
            DumpConfig dumpConfig = parseDumpCommand(path);
            String result = execCommand(dumpConfig);
            // get more dump log file path
            if (result.contains("Move traces to path:")) {
                String[] markerParts = result.split("Move traces to path:", 2);
                // Each early return leaves this element with no config at all.
                if (markerParts.length < 2) return;
                String afterMarker = markerParts[1];
                if (afterMarker == null) return;
                String[] lines = afterMarker.split("[\n\r]");
                if (lines.length < 1) return;
                String tracesPath = lines[0];
                if (tracesPath == null) return;
                path = tracesPath.trim();
            } else if (path.contains(">")) {
                String cacheDir = CACHE_DIR;
                path = cacheDir + path.substring(path.indexOf(">") + 1).trim();
            }
        } else if ("special".equals(dataType)) {
            // The raw path is listed for the oidtlogs service, and the copy under BASE_PATH_DIR is
            // what gets zipped. Example: "/foo" becomes ".../oidt_logs//foo" and then
            // ".../oidt_logs/foo".
            String specialLog = path;
            mSpecialLogsBuilder.append(specialLog).append(" ");
            path = BASE_PATH_DIR + specialLog;
            path = path.replace("//", "/");
        } else if ("file|special".equals(dataType)) {
            // Both the special copy and, through the common step below, the original path are
            // collected, with the same module, type, duplication key and limit.
            mSpecialLogsBuilder.append(path).append(" ");
            String specialPath = (BASE_PATH_DIR + path).replace("//", "/");
            LogConfig logConfig = new LogConfig(module, logType, specialPath, duplication, limitSize);
            logConfigs.add(logConfig);
            mLogConfigsByModule.put(module, logConfigs);
        }

        LogConfig logConfig = new LogConfig(module, logType, path, duplication, limitSize);
        logConfigs.add(logConfig);
        mLogConfigsByModule.put(module, logConfigs);
    }

    /**
     * Hands the special-log list to the oidtlogs service and blocks for up to 120 polls of 500 ms,
     * or 60 s. It carries on to zipping whether or not the ready property appeared, then deletes
     * the list.
     */
    private void prepareSpecialLogs() {
        // write special log information
        String path = "/data/persist_log/special_logs.txt";
        if (mSpecialLogsBuilder != null) {
            FileUtils.writeFile(path, mSpecialLogsBuilder.toString());
            // The list file is given mode 0777.
            com.oplus.wrapper.os.FileUtils.setPermissions(path, 0777, -1, -1);
        }
        // pass the log path and config to the oidtlogs service
        SystemProperties.set("sys.oidt.log_path", BASE_PATH_DIR);
        SystemProperties.set("sys.oidt.log_config", path);

        Log.i(TAG, "prepareSpecialLogs() start service oidtlogs to prepare logs");
        SystemProperties.set("ctl.start", "oidtlogs");

        // check if logs are ready by a system property, wait for some while
        int counter = 0;
        int maxCount = 120;
        while (counter < maxCount) {
            SystemClock.sleep(500);

            // Any value other than "1", including an unset property, counts as not ready.
            if (!"1".equals(SystemProperties.get("sys.oidt.log_ready", ""))) {
                counter++;
            } else {
                Log.i(TAG, "prepareSpecialLogs() log ready done");
                break;
            }
        }

        // delete special_logs.txt
        FileUtils.deleteFiles(path);
    }

    // struct of parsed log_config item
    private static class LogConfig {
        private final String module;
        private final String type;
        private final String path;
        private final String duplication;
        private final String limitSize;

        /**
         * limitSize is kept as raw text and parsed in collectLogs.
         */
        LogConfig(String module, String type, String path, String duplication, String limitSize) {
            this.module = module;
            this.type = type;
            this.path = path;
            this.duplication = duplication;
            this.limitSize = limitSize;
        }

        public String getDuplication() {
            return duplication;
        }

        public String getLimitSize() {
            return limitSize;
        }

        public String getModule() {
            return module;
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * exec dumpsys
     */
    private static class DumpConfig {
        /**
         * Only the words between the service name and the ">" target.
         */
        private String[] args;
        private String serviceName;
        private String filePath;

        String[] getArgs() {
            return args;
        }

        String getServiceName() {
            return serviceName;
        }

        String getFilePath() {
            return filePath;
        }

        void setArgs(String[] args) {
            this.args = args;
        }

        void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String toString() {
            return "DumpConfig{" + "mDumpServiceName='" + serviceName + '\'' + ", mFilePath='"
                    + filePath + '\'' + ", mArgs=" + Arrays.toString(args) + '}';
        }
    }

    // Inner class of log prepare thread
    private class LogCollectionThread extends Thread {
        /**
         * Comma-separated type codes passed to collectLogs; empty collects everything.
         */
        private final String filter;

        LogCollectionThread(String filter) {
            this.filter = filter;
        }

        /**
         * The order matters: parsing fills the special-log list that prepareSpecialLogs writes,
         * and the special logs must exist before they are zipped. The final state is what ends
         * prepareLog's wait early.
         */
        @Override
        public void run() {
            // 1. parse log config
            parseLogConfig();
            // 2. prepare special logs
            prepareSpecialLogs();
            // 3. collectLogs
            boolean done = collectLogs(filter);
            // 4. record the log ready state
            setLogReady(mContext, done ? WAIT_LOG_COLLECT_COMPLETED_DONE :
                    WAIT_LOG_COLLECT_COMPLETED_ERROR);
        }
    }

    private static class Reporter {
        /**
         * Duration runs from the time prepareLog started.
         */
        public static void reportGrabError(String type, long time, String errorInfo) {
            long duration = System.currentTimeMillis() - time;
            new EventReporter.Builder("log_type", "grab_log")
                    .setLogMap("grab_status", "error")
                    .setLogMap("log_type", type)
                    .setLogMap("duration", duration + "")
                    .setLogMap("error_info", errorInfo)
                    .report();
        }

        public static void reportGrabSuccess(String type, long time) {
            long duration = System.currentTimeMillis() - time;
            new EventReporter.Builder("log_type", "grab_log")
                    .setLogMap("grab_status", "success")
                    .setLogMap("time",
                            DateUtils.formatCurrentTime())
                    .setLogMap("log_type", type)
                    .setLogMap("duration", duration + "")
                    .report();
        }

        /**
         * counter below maxCount can only mean DONE was read before the time ran out.
         */
        public static void reportGrabResult(int counter, int maxCount, String type, long time) {
            if (counter < maxCount) {
                reportGrabSuccess(type, time);
            } else {
                reportGrabError(type, time, "timeout");
            }
        }

        public static void reportReturnError(Context context, String protocol, String logType, String type, String errorInfo, long size) {
            new EventReporter.Builder("log_type", "return_log")
                    .setContext(context)
                    .setLogMap("return_status", "error")
                    .setLogMap("error_type", type)
                    .setLogMap("error_info", errorInfo)
                    .setLogMap("protocol", protocol)
                    .setLogMap("log_type", logType)
                    .setLogMap("log_size", size + "")
                    .report();
        }

        public static void reportReturnSuccess(Context context, String protocol, String logType, long size) {
            new EventReporter.Builder("log_type", "return_log")
                    .setContext(context)
                    .setLogMap("return_status", "success")
                    .setLogMap("time",
                            DateUtils.formatCurrentTime())
                    .setLogMap("protocol", protocol)
                    .setLogMap("log_type", logType)
                    .setLogMap("log_size", size + "")
                    .report();
        }

        /**
         * Sent as a plain map event under its own name, not through the Builder used by the other
         * reports.
         */
        public static void reportLogSize(Context context, String size) {
            Map<String, String> map = new HashMap<>();
            map.put("log_size", size);
            EventReporter.report(context, "diagnosis_log_collection", map);
        }

        public static void reportStartLog(Context context, int detectType, int connect, String type, String openEmergencySpda) {
            new EventReporter.Builder("log_type", "start_log")
                    .setContext(context)
                    .setLogMap("time",
                            DateUtils.formatCurrentTime())
                    .setLogMap("detect_Type", detectType + "")
                    .setLogMap("connect_type", connect + "")
                    .setLogMap("log_type", type)
                    .setLogMap("log_mode", openEmergencySpda)
                    .report();
        }
    }

    /**
     * The normal sequence is onStart, one or more sendData calls and then onCompleted. sendEmpty
     * is sent alone when the file is missing, or after an exception following earlier calls.
     */
    public interface SendLogFileListener {
        /**
         * on sending file onStart
         */
        void onStart();

        /**
         * on sending data to the pc
         *
         * @param data the data to send
         * @param len  the data length to send
         * @param pack the pack number
         * @param leng the total length
         */
        void sendData(byte[] data, long len, long pack, long leng);

        /**
         * on sending empty file
         *
         * @param size the real length
         */
        void sendEmpty(long size);

        /**
         * on completed sending file to pc
         */
        void onCompleted();
    }
}

/*
 * Caches package-name-to-display-label lookups in memory and persists them to a private file as
 * one JSON record per line. The constructor loads the file. getLabel serves hits, or resolves and
 * caches misses, while stamping the access time. close rewrites the file with only recently used
 * entries. The single shared instance lets labels resolved by one caller be reused by the next.
 */
package com.oplus.postmanservice.power.utils;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class ApplicationLabelCache implements AutoCloseable {

    private final static String TAG = "ApplicationLabelCache";
    private final static String FILE_NAME = "package2label";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully loaded cache.
     */
    public static volatile ApplicationLabelCache instance;
    public static Gson gson = new Gson();
    public Context context;

    // packageName - display label mapping
    public ArrayMap<String, ApplicationLableInfo> labelMap;

    public ApplicationLabelCache() {
        labelMap = new ArrayMap<>();
        context = ContextUtils.getContext();
        // deserialize persisted cache
        try (FileInputStream fis = context.openFileInput(FILE_NAME);
            BufferedReader reader = new BufferedReader(new FileReader(fis.getFD()))) {
            String line;
            // Each line is parsed as one record. Null results, such as from blank lines, are
            // skipped, and a later record for the same package replaces an earlier one.
            while ((line = reader.readLine()) != null) {
                ApplicationLableInfo info = gson.fromJson(line, ApplicationLableInfo.class);
                if (info != null) {
                    labelMap.put(info.packageName, info);
                }
            }
        } catch (IOException e) {
            // A missing file or read error is only logged, so the cache starts with whatever was
            // loaded before the failure, possibly nothing.
            Log.e(TAG, e.toString());
        }
    }

    public static ApplicationLabelCache getInstance() {
        if (instance == null) {
            synchronized (ApplicationLabelCache.class) {
                if (instance == null) {
                    instance = new ApplicationLabelCache();
                }
            }
        }
        return instance;
    }

    /**
     * A hit returns the stored label; a miss resolves it through CommonUtils.getAppLabel and
     * stores it, so later calls skip the lookup. Either way the access time is refreshed, and that
     * time decides whether close keeps the entry.
     */
    public String getLabel(String packageName) {
        ApplicationLableInfo info = null;
        if (labelMap.containsKey(packageName)) {
            info = labelMap.get(packageName);
        } else {
            info = new ApplicationLableInfo();
            info.packageName = packageName;
            info.label = CommonUtils.getAppLabel(packageName);
            labelMap.put(packageName, info);
        }
        if (info != null) {
            info.lastAccessTime = System.currentTimeMillis();
            return info.label;
        }
        return packageName;
    }

    @Override
    public void close() throws IOException {
        // An empty cache writes nothing and leaves any existing file untouched.
        if (labelMap.isEmpty()) {
            return;
        }

        // serialize to file
        context.deleteFile(FILE_NAME);
        try (FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new FileWriter(fos.getFD()))) {
            long now = System.currentTimeMillis();
            // 21 days is 1000 × 60 × 60 × 24 × 21 = 1,814,400,000 ms. Entries not read within that
            // window are left out of the file but stay in memory.
            long thresholdMillis = (long) 1000 * 60 * 60 * 24 * 21;
            for (Map.Entry<String, ApplicationLableInfo> entry : labelMap.entrySet()) {
                ApplicationLableInfo info = entry.getValue();
                if (now - info.lastAccessTime < thresholdMillis) {
                    writer.write(gson.toJson(info, ApplicationLableInfo.class));
                    writer.newLine();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * One persisted record; lastAccessTime is in milliseconds since the epoch, taken from
     * System.currentTimeMillis.
     */
    public static class ApplicationLableInfo {
        public String packageName;
        public String label;
        public long lastAccessTime;
    }
}

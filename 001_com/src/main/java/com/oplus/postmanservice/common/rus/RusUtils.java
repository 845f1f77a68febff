/*
 * Loads a feature configuration XML, which maps element names to text values, into
 * SharedPreferences as JSON string lists. init registers a broadcast receiver and starts
 * checkUpdate, and the receiver starts it again whenever an update broadcast lists this filter. On
 * a pool thread, hasNewVersion compares the provider's version with the one saved for the current
 * OS build. If it is newer, updateConfigFeature chooses between the provider XML and the bundled
 * asset by their version header, parses the result and saves it. The getters read only the saved
 * preferences, and getStringArrayConfigWithLock first waits up to 100 ms for the first check to
 * finish.
 */
package com.oplus.postmanservice.common.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RusUtils {
    private static final String TAG = "RomUpdateUtils";

    private static final String FILTER_NAME = "sys_healthcheck_feature_config";

    /**
     * The bundled asset has the filter name plus ".xml" and is the fallback when the provider has
     * no XML or holds an older version.
     */
    private static final String LOCAL_HEALTHCHECK_FEATURE_CONFIG = "sys_healthcheck_feature_config" + ".xml";

    private static final String COLUMN_NAME_XML = "xml";

    private static final Uri CONTENT_URI = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
    private static final Uri CONTENT_URI_OPLUS = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");

    /**
     * Selects the provider row whose filtername column equals FILTER_NAME, with the value in
     * double quotes.
     */
    private static final String RUS_SELECTION = "filtername=\"" + FILTER_NAME + "\"";

    private static final String RUS_ACTION = "oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS";

    private static final String RUS_ACTION_NEW = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    /**
     * Intent extra listing the filter names that changed; the receiver refreshes only when
     * FILTER_NAME is in it.
     */
    private static final String ROM_UPDATE_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST";

    private static final String PREFERENCE_NAME = "rus_config";

    private static final String ROM_UPDATE_VERSION = "RomUpdateVersion";

    /**
     * Header tags read by parseConfigHead; "version" is also the provider column queried in
     * hasNewVersion.
     */
    private static final String TAG_IS_OPEN = "isOpen";
    private static final String TAG_VERSION = "version";

    /**
     * Element names from the config XML; they can be passed to the getters as keys because
     * saveConfig stores each list under its element name.
     */
    public static final String TAG_REMOVE_CATEGORY = "remove-category";
    public static final String TAG_REMOVE_ITEM = "remove-item";

    public static final String TAG_SUPPORT_SKIP = "support-skip";

    public static final String TAG_REMOTE_LOG_DURATION = "remote_log_duration";

    private static final int UPDATE_WAIT_LOCK_TIME = 100;
    /**
     * Has a count of one and is counted down after every checkUpdate, so only the first finished
     * check releases waiters, and later awaits return at once.
     */
    private static final CountDownLatch RUS_UPDATE_LOCK = new CountDownLatch(1);

    /**
     * Both fields stay -1 when a tag is missing or unparsable; in updateConfigFeature two missing
     * versions compare as -1 >= -1, so the remote XML wins.
     */
    public static class ConfigHead{
        private static final long VERSION_INVALID = -1;
        private static final int IS_OPEN_INVALID = -1;

        public long version = VERSION_INVALID;
        public int isOpen = IS_OPEN_INVALID;
        @Override
        public String toString() {
            return "ConfigHead{" +
                    "version=" + version +
                    ", isOpen=" + isOpen +
                    '}';
        }
    }

    private static final BroadcastReceiver CONFIG_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                ArrayList<String> arrayList = intent.getStringArrayListExtra(ROM_UPDATE_CONFIG_LIST);
                if (arrayList != null && arrayList.contains(FILTER_NAME)){
                    // Uses the application context so the pool task does not hold on to the
                    // receiver's context.
                    refreshConfig(context.getApplicationContext());
                }
            }

        }
    };

    public static void refreshConfig(Context context){
        checkUpdate(context);
    }

    private static void checkUpdate(Context context) {
        // Runs off the caller's thread; countDown follows both outcomes of the version check, so
        // waiters are released even when nothing is updated.
        TaskThreadPoolUtils.getInstance().execute(() -> {
            if (RusUtils.hasNewVersion(context)) {
                updateConfigFeature(context);
            }
            RusUtils.RUS_UPDATE_LOCK.countDown();
        });
    }

    private static void closeCursorSafely(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "cursor close failed! Exception");
            }
        }
    }
    /**
     * Parses only the first stored value: ["30"] gives 30, while ["abc"], a missing key or
     * unreadable JSON gives defaultValue.
     */
    public static int getIntConfig(Context context, String key, int defaultValue){
        List<String> list = getSaveConfig(context, key);
        if (list == null || list.isEmpty()){
            return defaultValue;
        }
        try {
            return Integer.parseInt(list.get(0));
        } catch (Exception e) {
            Log.e(TAG, "getIntConfig e:" + e.getMessage());
        }
        return defaultValue;
    }
    /**
     * Returns null for a missing key, an empty string or JSON that Gson cannot read as a list of
     * strings.
     */
    private static List<String> getSaveConfig(Context context, String key) {
        String savedJson = null;
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        savedJson = preference.getString(key, savedJson);
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
                };
                List<String> config = new Gson()
                        .fromJson(savedJson, typeToken.getType());
                return config;
            } catch (Exception e) {
                Log.e(TAG, "getSaveConfig e:" + e.getMessage());
                return null;
            }
        }
        return null;
    }

    private static int getSaveVersion(Context context){
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // The key includes the OS release and CommonUtils' OS version, so after a system upgrade
        // the key changes, the default 0 is read, and any positive provider version counts as new
        // again.
        String key = Build.VERSION.RELEASE + "_" + CommonUtils.getColorOsVersion() + "_" + ROM_UPDATE_VERSION + "_" + FILTER_NAME;
        return preference.getInt(key, 0);
    }

    public static List<String> getStringArrayConfig(Context context, String key) {
        return getSaveConfig(context, key);
    }

    /**
     * Waits at most 100 ms, then returns whatever is stored even when the first check has not
     * finished or the wait was interrupted.
     */
    public static List<String> getStringArrayConfigWithLock(Context context, String key) {
        try {
            RUS_UPDATE_LOCK.await(UPDATE_WAIT_LOCK_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "wait for update config error");
        }
        return getSaveConfig(context, key);
    }

    public static String getStringConfig(Context context, String key, String defaultValue){
        List<String> list = getSaveConfig(context, key);
        if (list == null || list.isEmpty()){
            return defaultValue;
        }
        // Only the first element is returned; further values for the key are ignored.
        return list.get(0);
    }

    private static boolean hasNewVersion(Context context) {
        String[] projection = {TAG_VERSION};
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(CONTENT_URI, projection, RUS_SELECTION, null, null);
            // The second authority is tried only when the first query returns null, not when it
            // returns an empty cursor.
            if (cursor == null) {
                cursor = context
                        .getContentResolver()
                        .query(CONTENT_URI_OPLUS, projection, RUS_SELECTION, null, null);
            }
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    Log.d(TAG, "query the rus return cursor is not null: " + cursor);
                    closeCursorSafely(cursor);
                    // Setting cursor to null keeps the finally block from closing it a second
                    // time.
                    cursor = null;
                }else {
                    Log.d(TAG, "query the rus return cursor is null!");
                }
                return false;
            }
            int columnIndex = cursor.getColumnIndex(TAG_VERSION);
            // getCount() is above zero here, so this moves to the first row, the only one read.
            cursor.moveToNext();
            long configVersion = cursor.getInt(columnIndex);
            int recordVersion = getSaveVersion(context);
            Log.d(TAG, "configVersion: " + configVersion + ",recordVersion: " + recordVersion);
            // The newer version is saved before the config is read. For example, provider 5 and
            // saved 3 store 5 and return true, and the next check sees 5 > 5 as false until the
            // provider version rises.
            if (configVersion > recordVersion) {
                saveVersion(context, (int)configVersion);
                return true;
            }else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "We can not get Filtrate app data from provider" + ",because of Exception", e);
            return false;
        }finally {
            closeCursorSafely(cursor);
        }
    }

    public static void init(Context context){
        // A second init is ignored until unInit clears the flag.
        if (sInitStatus){
            return;
        }
        sInitStatus = true;

        Context appContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RUS_ACTION_NEW);
        // Both actions go to the same receiver, so either broadcast triggers the refresh check.
        intentFilter.addAction(RUS_ACTION); // 兼容老的配置更新广播Action
        appContext.registerReceiver(CONFIG_RECEIVER, intentFilter);
        checkUpdate(appContext);
    }

    private static boolean sInitStatus = false;

    private static Map<String, List<String>> parseConfigContent(String string)
            throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(string)) {
            Log.e(TAG, "parseConfigContent failed! configText is empty");
            return null;
        }
        Map<String, List<String>> config = new HashMap<String, List<String>>();
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new StringReader(string));
        // nextTag moves onto the root element, and the next() below steps inside it, so the root
        // name is never stored.
        pullParser.nextTag();
        String name = null;
        String value = null;
        int event = pullParser.next();

        do {
            switch (event) {
                case XmlPullParser.START_TAG:
                    name = pullParser.getName();
                    // nextText needs the element to hold only text; a nested child element throws,
                    // and updateConfigFeature logs the error without saving anything. Header tags
                    // such as version and isOpen are stored as keys like any other element.
                    value = pullParser.nextText();
                    if (!TextUtils.isEmpty(name)) {
                        // Repeated elements build one list: remove-item elements with a, b, a give
                        // remove-item -> [a, b].
                        putConfigMap(config, name, value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            event = pullParser.next();
        } while (event != XmlPullParser.END_DOCUMENT);
        return config;
    }

    /**
     * Scans every element for the two header tags; on malformed XML or a non-numeric value it
     * stops and keeps the fields read so far, with -1 for the others.
     */
    private static ConfigHead parseConfigHead(String string) {
        ConfigHead configHead = new ConfigHead();
        if (TextUtils.isEmpty(string)) {
            return configHead;
        }
        try{
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(string));
            pullParser.nextTag();
            String name = null;
            String value = null;
            int event = pullParser.next();

            do {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = pullParser.getName();
                        if (TextUtils.equals(name, TAG_IS_OPEN)) {
                            configHead.isOpen = Integer.parseInt(pullParser.nextText());
                        } else if (TextUtils.equals(name, TAG_VERSION)) {
                            configHead.version = Integer.parseInt(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                event = pullParser.next();
            } while (event != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            Log.e(TAG, "parseConfigHead Exception",e);
        }

        return configHead;
    }


    private static void putConfigMap(Map<String, List<String>> configMap, String key,
            String value) {
        List<String> list = configMap.get(key);
        if (null == list) {
            list = new ArrayList<String>();
        }
        // Drops duplicate values under one key but keeps the first-seen order of the rest.
        if (list.contains(value)) {
            return;
        }
        list.add(value);
        configMap.put(key, list);
    }

    /**
     * Uses the same provider fallback as hasNewVersion and returns the first row's xml column, or
     * null when there is no row or the query fails.
     */
    private static String readConfigContentFromProvider(Context context) {
        Cursor cursor = null;
        try{
            String[] projection = {COLUMN_NAME_XML};

            cursor = context.getContentResolver()
                    .query(CONTENT_URI, projection, RUS_SELECTION, null, null);
            if (cursor == null) {
                cursor = context
                        .getContentResolver()
                        .query(CONTENT_URI_OPLUS, projection, RUS_SELECTION, null, null);
            }
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    closeCursorSafely(cursor);
                    cursor = null;
                }
                return null;
            }

            int coIndex = cursor.getColumnIndex(COLUMN_NAME_XML);
            cursor.moveToNext();
            return cursor.getString(coIndex);
        } catch (Exception e) {
            Log.e(TAG, "We can not get Filtrate app data from provider" + ",because of Exception", e);
            return null;
        }finally {
            closeCursorSafely(cursor);
        }
    }

    private static String readLocalCheckContent(Context context) {
        String localString = "";
        InputStream inputstream = null;
        try {
            inputstream = context.getResources().getAssets()
                    .open(LOCAL_HEALTHCHECK_FEATURE_CONFIG);
            // The buffer is sized from available(), and a single read fills it; the bytes are
            // decoded as GB2312.
            byte[] buf = new byte[inputstream.available()];
            int length = inputstream.read(buf);
            if (length > 0) {
                localString = new String(buf, "gb2312");
            } else {
                Log.e(TAG, "readLocalCheckContent failed: in.read <= 0");
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "readLocalCheckContent err Exception",e);
        } finally {
            if (inputstream != null)
                try {
                    inputstream.close();
                } catch (IOException e) {
                    Log.e(TAG, "readLocalCheckContent close err IOException",e);
                }
        }
        // Gives "" when the asset is missing, unreadable or empty, so updateConfigFeature then
        // saves nothing.
        return localString;
    }

    /**
     * Writes only keys whose list is not empty and never clears other keys, so keys from an
     * earlier config stay until overwritten; apply() writes to disk in the background.
     */
    private static void saveConfig(Context context, Map<String, List<String>> config) {
        if (config == null) {
            Log.i(TAG, "saveConfig null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        Set<String> keys = config.keySet();
        Iterator<String> keyste = keys.iterator();
        Gson gson = new Gson();
        while (keyste.hasNext()) {
            String key = keyste.next();
            List<String> list = config.get(key);
            if (list != null && !list.isEmpty()) {
                editor.putString(key, gson.toJson(list));
            }
        }
        editor.apply();
    }

    private static void saveVersion(Context context, int version){
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // This key must match getSaveVersion's exactly, or every check would read 0 and treat the
        // provider version as new.
        String key = Build.VERSION.RELEASE + "_" + CommonUtils.getColorOsVersion() + "_" + ROM_UPDATE_VERSION + "_" + FILTER_NAME;
        Editor editor = preference.edit();
        editor.putInt(key, version);
        editor.apply();
    }

    public static void unInit(Context context){
        // Must follow init, since unregistering a receiver that was never registered throws;
        // clearing the flag lets a later init register it again.
        context.getApplicationContext().unregisterReceiver(CONFIG_RECEIVER);
        sInitStatus = false;
    }

    private static void updateConfigFeature(Context context) {
        try {
            String newConfig = "";
            String remoteString = readConfigContentFromProvider(context);
            // With no provider XML the bundled asset is used without comparing versions.
            if (TextUtils.isEmpty(remoteString)) {
                newConfig = readLocalCheckContent(context);
            } else {
                String localString = readLocalCheckContent(context);
                ConfigHead remoteHead = parseConfigHead(remoteString);
                ConfigHead localHead = parseConfigHead(localString);
                // The remote XML wins ties: remote 12 against local 10 uses remote, while remote
                // with no version tag (-1) against local 10 uses the asset.
                if (remoteHead.version >= localHead.version) {
                    newConfig = remoteString;
                } else {
                    newConfig = localString;
                }

            }
            // An empty string makes parseConfigContent return null, which saveConfig only logs.
            saveConfig(context, parseConfigContent(newConfig));
        } catch (Exception e) {
            Log.e(TAG, "updateConfigFeature Exception",e);
        }
    }


}

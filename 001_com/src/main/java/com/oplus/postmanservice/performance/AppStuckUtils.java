/*
 * Groups app-stuck events from diagnosis chart JSON by app name and orders each group newest
 * first, keeping them in one static map shared by all callers. prepareAppStuckList is the entry
 * point: loadDiagnosisData clears the map and sends every chart's JSON through parseAppStuckJson,
 * which gives each item a parsed timestamp and files it with addAppStuckItem. sortAppStuckLists
 * then sorts and logs each group. getAppStuckList reads the result, so it shows sorted, current
 * data only after a prepare call.
 */
package com.oplus.postmanservice.performance;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.performance.software.detect.configdata.AppStuckItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppStuckUtils {

    /**
     * Keyed by app name; TreeMap keeps keys in natural string order, so sorting and logging visit
     * apps alphabetically. Each value list is created by addAppStuckItem and later sorted in
     * place.
     */
    public static final Map<String, List<AppStuckItem>> appStuckMap = new TreeMap<>();

    public static void addAppStuckItem(AppStuckItem appStuckItem) {
        String appName = appStuckItem.getAppName();
        // An empty or null app name is filed under the fixed key "unkown", so all nameless events
        // end up in one shared group.
        if (TextUtils.isEmpty(appName)) {
            appName = "unkown";
        }
        Map<String, List<AppStuckItem>> map = appStuckMap;
        // An existing group gets the item appended; a new name gets a fresh single-item list.
        if (map.containsKey(appName)) {
            List<AppStuckItem> appStuckList = map.get(appName);
            if (appStuckList != null) {
                appStuckList.add(appStuckItem);
                return;
            }
            return;
        }
        ArrayList<AppStuckItem> newList = new ArrayList<>();
        newList.add(appStuckItem);
        map.put(appName, newList);
    }

    public static void logAppStuckList(String label, List<AppStuckItem> list) {
        if (list.isEmpty()) {
            return;
        }
        Log.d("AppStuckUtils", ">>>>> sortAppStuck:" + label);
        Iterator<AppStuckItem> it = list.iterator();
        while (it.hasNext()) {
            Log.d("AppStuckUtils", "\tAppStuck=" + it.next());
        }
    }

    public static List<AppStuckItem> getAppStuckList(String appName) {
        // Returns the list held in the map itself rather than a copy, or null when no event was
        // recorded under that name.
        return appStuckMap.get(appName);
    }

    public static void parseAppStuckJson(String chartJson) {
        // Reads the "detail" array of the chart JSON object as AppStuckItem entries; the anonymous
        // TypeToken carries the generic list type to Gson.
        List<AppStuckItem> list = (List) new Gson().fromJson(JsonParser.parseString(chartJson).getAsJsonObject().get("detail"), new TypeToken<List<AppStuckItem>>() {
        }.getType());
        if (list.isEmpty()) {
            Log.d("AppStuckUtils", "parseAppStuck chartDataList empty");
            return;
        }
        for (AppStuckItem appStuckItem : list) {
            // Date and time are joined with one space to fit the "yyyyMMdd HH:mm:ss" pattern; the
            // resulting timestamp is the only key used for sorting later.
            appStuckItem.setTimestamp(DateUtils.timeStringToTimestamp(appStuckItem.getDate() + " " + appStuckItem.getTime(), "yyyyMMdd HH:mm:ss"));
            addAppStuckItem(appStuckItem);
            Log.d("AppStuckUtils", "add AppStuck=" + appStuckItem);
        }
    }

    public static void loadDiagnosisData(List<DiagnosisData> list) {
        // Cleared first so each load replaces the events of an earlier load instead of adding to
        // them; an empty input therefore leaves the map empty.
        appStuckMap.clear();
        if (list.isEmpty()) {
            Log.d("AppStuckUtils", "checkDiagnosisData empty");
            return;
        }
        for (DiagnosisData diagnosisData : list) {
            List<ChartData> charts = diagnosisData.getCharts();
            if (charts.isEmpty()) {
                Log.d("AppStuckUtils", "chartDataList isEmpty");
            } else {
                Iterator<ChartData> it = charts.iterator();
                while (it.hasNext()) {
                    parseAppStuckJson(it.next().getChartData());
                }
            }
        }
    }

    public static void prepareAppStuckList(List<DiagnosisData> list) {
        Log.d("AppStuckUtils", "prepareAppStuckList=" + list);
        loadDiagnosisData(list);
        sortAppStuckLists();
    }

    public static void sortAppStuckLists() {
        Map<String, List<AppStuckItem>> map = appStuckMap;
        if (map.isEmpty()) {
            Log.d("AppStuckUtils", "appStuckMap empty");
            return;
        }
        for (Map.Entry<String, List<AppStuckItem>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<AppStuckItem> value = entry.getValue();
            if (value.isEmpty()) {
                Log.d("AppStuckUtils", "appStuckList empty");
            } else {
                // Newest stuck events first
                Collections.sort(value, new Comparator<AppStuckItem>() {
                    @Override
                    public int compare(AppStuckItem o1, AppStuckItem o2) {
                        // Arguments are reversed to give descending order: for timestamps 100 and
                        // 200, Long.compare(200, 100) is positive, so 200 sorts ahead of 100.
                        // Long.compare also avoids the overflow a subtraction could hit.
                        return Long.compare(o2.getTimestamp(), o1.getTimestamp());
                    }
                });
                logAppStuckList(key, value);
            }
        }
    }
}

/*
 * Loads four XML asset tables once and uses them to turn local health-check data into server
 * codes. Each table maps an item's raw_data attribute to its text. The suggestion table is rekeyed
 * by its resolved localized string, so suggestion texts can be looked up directly. getInstance
 * builds the shared instance, whose constructor runs every load. After that, getHealthCheckKeys
 * picks local keys for a server item list, and the two result methods convert CatItem lists.
 */
package com.oplus.postmanservice.remotediagnosis.transaction;

import android.content.Context;

import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.CatItem;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.DiagnosisData;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.ErrorData;
import com.oplus.postmanservice.remotediagnosis.transaction.entry.MapCatItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MappingHelper {
    private static final String HEALTH_ITEM_KEY_MAP_PATH = "healthcheck_item_key_map.xml";
    private static final String HEALTH_KEY_MAP_PATH = "healthcheck_key_map.xml";
    private static final String HEALTH_RESULT_MAP_PATH = "healthcheck_result_map.xml";
    private static final String HEALTH_SUGGESTION_MAP_PATH = "healthcheck_suggestion_map.xml";
    private static final String SIM_SIGNAL_LEVELS = "sim_signal_strength_levels";
    private static final String TAG = "MappingHelper";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MappingHelper singleton = null;
    private final Map<String, String> mHealthItemKeyMap;
    private final Map<String, String> mHealthKeyMap;
    private final Map<String, String> mHealthResultMap;
    private final Map<String, String> mHealthSuggestionMap;

    private MappingHelper(Context context) {
        // LinkedHashMap keeps the XML order, so getHealthCheckKeys returns keys in file order; the
        // other three tables are unordered.
        this.mHealthKeyMap = new LinkedHashMap<>();
        this.mHealthItemKeyMap = new HashMap<>();
        this.mHealthResultMap = new HashMap<>();
        this.mHealthSuggestionMap = new HashMap<>();
        initHealthKeyMap(context);
        initItemKeyMap(context);
        initHealthResultMap(context);
        initHealthSuggestionMap(context);
    }

    // Reads an asset XML file and maps each <item>'s raw_data attribute to its text content.
    private void getAssetMap(Context context, String assetPath, Map<String, String> map) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(assetPath);
            // An item whose raw_data repeats an earlier one overwrites it; a missing attribute
            // gives the empty string as key.
            NodeList elementsByTagName = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement().getElementsByTagName("item");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                Element element = (Element) elementsByTagName.item(i);
                map.put(element.getAttribute("raw_data"), element.getTextContent());
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e("MappingHelper", "get healthcheck_key_map file error");
        } finally {
            // Runs whether or not open succeeded, so inputStream may be null here.
            FileUtils.closeStream(inputStream);
        }
    }

    public static MappingHelper getInstance(Context context) {
        // Only the context passed on the first call builds the tables; contexts given on later
        // calls are ignored.
        if (singleton == null) {
            synchronized (MappingHelper.class) {
                if (singleton == null) {
                    singleton = new MappingHelper(context);
                }
            }
        }
        return singleton;
    }

    private int getResId(String name, String type, Context context) {
        // Returns 0 when no resource of that name and type exists in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private void initHealthKeyMap(Context context) {
        getAssetMap(context, HEALTH_KEY_MAP_PATH, this.mHealthKeyMap);
    }

    private void initHealthResultMap(Context context) {
        getAssetMap(context, HEALTH_RESULT_MAP_PATH, this.mHealthResultMap);
    }

    private void initHealthSuggestionMap(Context context) {
        String suggestion;
        // Keys read from this asset are resource names, and they are resolved to text before being
        // stored.
        HashMap<String, String> rawMap = new HashMap<>();
        getAssetMap(context, HEALTH_SUGGESTION_MAP_PATH, rawMap);
        for (Map.Entry<String, String> entry : rawMap.entrySet()) {
            String key = entry.getKey();
            // Keys containing the signal-level name take an entry from that string array instead
            // of a single string resource.
            if (key.contains(SIM_SIGNAL_LEVELS)) {
                String[] levelTexts = context.getResources().getStringArray(getResId(SIM_SIGNAL_LEVELS, "array", context));
                // The level index follows the "sim_signal_strength_levels_" prefix.
                int levelIndex = Integer.parseInt(key.substring(27));
                // Key sim_signal_strength_levels_2 gives index 2, the array's third entry; an
                // index past the array's end stores the suggestion under the empty string.
                suggestion = levelIndex < levelTexts.length ? levelTexts[levelIndex] : "";
            } else {
                suggestion = context.getResources().getString(getResId(key, "string", context));
            }
            // The resolved text becomes the key and the asset text the value. Two names that
            // resolve to the same text keep one value, chosen by HashMap iteration order.
            this.mHealthSuggestionMap.put(suggestion, entry.getValue());
        }
    }

    private void initItemKeyMap(Context context) {
        getAssetMap(context, HEALTH_ITEM_KEY_MAP_PATH, this.mHealthItemKeyMap);
    }

    public ArrayList<String> getHealthCheckKeys(String serverItemList) {
        ArrayList<String> healthKeys = new ArrayList<>();
        // Splits on bare commas without trimming, so " B" does not match "B".
        String[] split = serverItemList.split(",");
        Log.d("MappingHelper", "getHealthCheckKeys: cache: " + split.length);
        ArrayList<String> serverItems = new ArrayList<>(Arrays.asList(split));
        Log.d("MappingHelper", "getHealthCheckKeys: itemsServer" + serverItems.size());
        // Matches against the table's values and returns their keys: items "A,B" with table {k1=A,
        // k2=C} give [k1].
        for (Map.Entry<String, String> entry : getHealthKeyMap().entrySet()) {
            if (serverItems.contains(entry.getValue())) {
                healthKeys.add(entry.getKey());
            }
        }
        return healthKeys;
    }

    /**
     * Flattens every category into one DiagnosisData per item, each holding exactly one ErrorData;
     * a lookup that misses leaves the item number, error number or result null.
     */
    public List<DiagnosisData> getHealthCheckResult(List<CatItem> list) {
        ArrayList<DiagnosisData> results = new ArrayList<>();
        Iterator<CatItem> catIterator = list.iterator();
        while (catIterator.hasNext()) {
            Iterator<CatItem.Item> itemIterator = catIterator.next().getItems().iterator();
            while (itemIterator.hasNext()) {
                CatItem.Item item = itemIterator.next();
                DiagnosisData diagnosisData = new DiagnosisData();
                diagnosisData.setItemNo(getHealthItemKeyMap().get(item.getKey()));
                ErrorData errorData = new ErrorData();
                // The item's suggestion text is looked up in the rekeyed suggestion table to get
                // its code.
                errorData.setErrorNo(getHealthSuggestionMap().get(item.getSuggestion()));
                diagnosisData.addErrorData(errorData);
                // The SIM insertion item passes its raw result through; every other result is
                // translated by the result table.
                if (item.getKey().equals("item_sim_insertion")) {
                    diagnosisData.setDiagnosisResult(item.getResult());
                } else {
                    diagnosisData.setDiagnosisResult(getHealthResultMap().get(item.getResult()));
                }
                results.add(diagnosisData);
            }
        }
        return results;
    }

    /**
     * Keeps the category grouping: each CatItem becomes one MapCatItem whose event id comes from
     * the key table, with items translated as in getHealthCheckResult.
     */
    public List<MapCatItem> getHealthCheckResultOld(List<CatItem> list) {
        ArrayList<MapCatItem> results = new ArrayList<>();
        for (CatItem catItem : list) {
            MapCatItem mapCatItem = new MapCatItem();
            mapCatItem.setEventId(getHealthKeyMap().get(catItem.getCatKey()));
            ArrayList<CatItem.Item> items = catItem.getItems();
            ArrayList<MapCatItem.Item> mapItems = new ArrayList<>();
            for (CatItem.Item item : items) {
                MapCatItem.Item mapItem = new MapCatItem.Item();
                mapItem.setEventId(getHealthItemKeyMap().get(item.getKey()));
                mapItem.setSuggestion(getHealthSuggestionMap().get(item.getSuggestion()));
                if (item.getKey().equals("item_sim_insertion")) {
                    mapItem.setResult(item.getResult());
                } else {
                    mapItem.setResult(getHealthResultMap().get(item.getResult()));
                }
                mapItems.add(mapItem);
            }
            mapCatItem.setItems(mapItems);
            results.add(mapCatItem);
        }
        return results;
    }

    /**
     * The getters return the live maps, so a caller's changes alter the shared instance's tables.
     */
    public Map<String, String> getHealthItemKeyMap() {
        return this.mHealthItemKeyMap;
    }

    public Map<String, String> getHealthKeyMap() {
        return this.mHealthKeyMap;
    }

    public Map<String, String> getHealthResultMap() {
        return this.mHealthResultMap;
    }

    public Map<String, String> getHealthSuggestionMap() {
        return this.mHealthSuggestionMap;
    }
}

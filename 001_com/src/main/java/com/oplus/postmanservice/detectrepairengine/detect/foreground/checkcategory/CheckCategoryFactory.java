/*
 * Builds the list of check categories for a detection run from an XML asset that the constructor
 * loads once, choosing the self-diagnosis variant by the current detect type. getCategoryList
 * drives one pull parser through that text and calls buildCategory for each check-category tag.
 * buildCategory consumes the check-item tags that follow and stops on the next category tag,
 * leaving a flag in the shared attrHolder map so the caller handles that tag without advancing.
 * Items and whole categories named in the remote remove-item and remove-category configs are
 * dropped. applyCategoryAttributes copies each tag's attributes onto its category, and
 * highlightFirstItem may then mark one item as manual.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.postmanservice.auxiliary.BreathingLightUtils;
import com.oplus.postmanservice.common.rus.RusUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StringUtil;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckCategoryFactory {

    private static final String TAG = "CheckCategoryFactory";

    public final Context context;
    /**
     * Whole config asset as text from readAssetText; it is empty when reading failed, and
     * getCategoryList's parsing then falls into its catch and returns an empty list.
     */
    public final String categoryXml;

    /**
     * The asset is read here, so the detect type in effect at construction fixes which XML every
     * later getCategoryList call parses.
     */
    public CheckCategoryFactory(Context context) {
        this.context = context;
        String xmlName = DetectFilter.getCurrentDetectType() == DetectTypeEnum.SELF_DIAGNOSIS
                ? "self_category_item_config.xml" : "category_item_config.xml";
        Log.d(TAG, "load xml: " + xmlName);
        categoryXml = readAssetText(context, xmlName);
    }

    /**
     * Expands a comma-separated companion list. Each entry is added with the parent item's name as
     * the first argument and the entry itself in the position where buildCategory passes the
     * diagnosis id, with empty companion and result-option strings. For example "a,b" under parent
     * "X" adds ("X", "a") and ("X", "b"). Null or empty input adds nothing.
     */
    public final void addCheckItems(String itemStr, CheckCategoryBuilder builder,
            String parent, String foldMode) {
        if ((!TextUtils.isEmpty(itemStr))) {
            String[] ss = itemStr.split(",");
            for (String item : ss) {
                builder.addItem(parent, item, "", "", foldMode);
            }
        }
    }

    /**
     * Must be called with the parser on a check-category start tag, because its attributes are
     * read before advancing. A following check-item is added when isAll is set or its diagnosis_id
     * is in diagnosisIds, and its id is not in removeCheckItems. diagnosisIds is not consulted
     * when isAll is true, but removeCheckItems must be non-null.
     */
    public final CheckCategory buildCategory(XmlPullParser parser, Map<String, String> attrHolder,
            boolean isAll, List<String> diagnosisIds, List<String> removeCheckItems) {
        Map<String, String> attrs = readCategoryAttributes(parser);
        String categoryKey = attrs.get("key");
        CheckCategoryBuilder builder = new CheckCategoryBuilder(context, categoryKey);
        CheckCategory category = null;
        try {
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TextUtils.equals(name, "check-item")) {
                        String itemName = parser.getAttributeValue(null, "name");
                        String diagnosisId = parser.getAttributeValue(null, "diagnosis_id");
                        String companions = parser.getAttributeValue(null, "companion_list");
                        String resultOptions = parser.getAttributeValue(null, "result_options");
                        String foldMode = parser.getAttributeValue(null, "fold_mode");
                        boolean shouldInclude = isAll || diagnosisIds.contains(diagnosisId);
                        if (shouldInclude && !removeCheckItems.contains(diagnosisId)) {
                            builder.addItem(itemName, diagnosisId, companions, resultOptions, foldMode);
                            // Companions are expanded only for a full run; a filtered run adds
                            // just the listed item.
                            if (isAll) {
                                addCheckItems(companions, builder, itemName, foldMode);
                            }
                        }
                    } else if (TextUtils.equals(name, "check-category")) {
                        attrHolder.put("current", "check-category");
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "buildCategory failed");
        }

        String categoryName = attrs.get("name");
        // A named category goes through createCategory; build() is the fallback when there is no
        // name or createCategory returns null.
        if (!TextUtils.isEmpty(categoryName)) {
            category = builder.createCategory(categoryName);
        }
        if (category == null) {
            category = builder.build();
        }
        applyCategoryAttributes(category, attrs);
        return category;
    }

    /**
     * Absent attributes arrive as null values from readCategoryAttributes, so each field below
     * needs its own empty or null handling.
     */
    public final void applyCategoryAttributes(CheckCategory category, Map<String, String> attrs) {
        String title = attrs.get("title");
        String summary = attrs.get("summary");
        String tailTitle = attrs.get("tail_title");
        String iconStr = attrs.get("icon");
        int icon = resolveIcon(iconStr);
        String parent = attrs.get("parent");
        String parentTitle = attrs.get("parent_title");
        String costTime = attrs.get("cost_time");
        String categoryId = attrs.get("category_id");
        String key = attrs.get("key");

        int type = 0;
        // Integer.parseInt also throws NumberFormatException for null, so a category without a
        // type attribute gets check mode 0 and counts as a mode-0 category in highlightFirstItem.
        try {
            String typeText = attrs.get("type");
            type = Integer.parseInt(typeText);
        } catch (NumberFormatException e) {
            Log.e(TAG, "get category type error");
        }
        category.setCheckMode(type);

        if (!TextUtils.isEmpty(title)) {
            // Special handling for breath lamp title
            if (TextUtils.equals(key, "cat_breath_lamp")) {
                String dynamicTitle = getBreathLampTitle(title);
                category.setTitle(dynamicTitle);
            } else {
                category.setTitle(title);
            }
        } else {
            // Without a title the key from getKey() is shown.
            category.setTitle(category.getKey());
        }
        if (!TextUtils.isEmpty(summary)) {
            category.setSummary(summary);
        }
        category.setIcon(icon);
        // Parent and tail title are set even when null, whereas summary and parent title keep
        // their previous value when empty.
        category.setParent(parent);
        if (!TextUtils.isEmpty(parentTitle)) {
            category.setParentTitle(parentTitle);
        }
        category.setTailTitle(tailTitle);
        // Cost time defaults to 30 when absent or not an integer: "45" gives 45, while "abc" logs
        // an error and gives 30.
        if (TextUtils.isEmpty(costTime)) {
            category.setCostTime(30);
        } else {
            try {
                int time = Integer.parseInt(costTime);
                category.setCostTime(time);
            } catch (NumberFormatException e) {
                Log.e(TAG, "convert to int failed:" + costTime);
                category.setCostTime(30);
            }
        }
        if (!TextUtils.isEmpty(categoryId)) {
            category.setCategoryId(categoryId);
        }
    }

    /**
     * diagnosisIds may go unused when isAll is true, since buildCategory and addCategoryIfMatched
     * test isAll first. Any exception during parsing is logged, and the categories collected so
     * far are still returned and highlighted.
     */
    public ArrayList<CheckCategory> getCategoryList(List<String> diagnosisIds, boolean isAll) {
        ArrayList<CheckCategory> categories = new ArrayList<>();
        List<String> rusRemoveCategory = RusUtils.getStringArrayConfigWithLock(
                context, "remove-category");
        // The remote config may be absent; empty lists keep the contains checks below free of
        // null.
        if (rusRemoveCategory == null) {
            rusRemoveCategory = new ArrayList<>();
        }
        List<String> rusRemoveCheckItems = RusUtils.getStringArrayConfigWithLock(
                context, "remove-item");
        if (rusRemoveCheckItems == null) {
            rusRemoveCheckItems = new ArrayList<>();
        }
        Log.i(TAG, "getCategoryList: " + rusRemoveCategory + ", " + rusRemoveCheckItems);
        Map<String, String> attrHolder = new HashMap<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(categoryXml));
            // Moves to the root element so the loop starts inside the document.
            parser.nextTag();
            int eventType ;
            do {
                // When buildCategory stopped on the next category tag, the parser must not
                // advance, so the event is taken as START_TAG directly.
                eventType = attrHolder.get("current") != null
                        && TextUtils.equals(attrHolder.get("current"), "check-category")
                        ? XmlPullParser.START_TAG : parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TextUtils.equals(name, "check-category")) {
                        // Clearing the flag before building makes the next iteration advance
                        // normally unless buildCategory sets it again.
                        attrHolder.remove("current");
                        CheckCategory category = buildCategory(parser, attrHolder,
                                isAll, diagnosisIds, rusRemoveCheckItems);
                        String categoryKey = category.getKey();
                        // Removal by key happens after building, so the parser still consumes the
                        // removed category's items and stays in step.
                        boolean shouldRemove = rusRemoveCategory.contains(categoryKey);
                        if (!shouldRemove) {
                            addCategoryIfMatched(categories, category, isAll, diagnosisIds);
                        }
                    }
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            Log.e(TAG, "getCheckCategory parser err Exception " + e.getMessage());
        }
        highlightFirstItem(categories);
        return categories;
    }

    /**
     * Chooses between two string resource names depending on whether the device reports
     * breathing-light support, and resolves that name through StringUtil. Any exception falls back
     * to the title from the XML.
     */
    public final String getBreathLampTitle(String defaultTitle) {
        try {
            String resName = BreathingLightUtils.isOplusLightsSupported()
                    ? "@string/atmosphere_light" : "@string/item_breath_lamp_label";
            return StringUtil.parseStringName(context, resName);
        } catch (Exception e) {
            Log.e(TAG, "getDynamicTitleForBreathLamp error: " + e.getMessage());
            return defaultTitle; // fallback to default title on error
        }
    }

    /**
     * With isAll every category is kept, even one with no items. Otherwise a category is kept only
     * if at least one of its items has an item number equal to some id in diagnosisIds, and it is
     * added at most once.
     */
    public final void addCategoryIfMatched(ArrayList<CheckCategory> categories, CheckCategory category,
            boolean isAll, List<String> diagnosisIds) {
        boolean isCheckAllItems = isAll;
        if (isCheckAllItems) {
            categories.add(category);
            return;
        }

        if (category.getCheckItemCount() > 0) {
            boolean contains = false;
            ArrayList<CheckItem> checkItems = category.getCheckItems();
            for (CheckItem checkItem : checkItems) {
                for (String tmp : diagnosisIds) {
                    if (TextUtils.equals(tmp, checkItem.getItemNo())) {
                        contains = true;
                        break;
                    }
                }
                // The inner break only leaves the id loop; this check stops the item loop after
                // the first match.
                if (contains) {
                    categories.add(category);
                    break;
                }
            }
        }
    }

    /**
     * Reads the eleven category attributes of the current start tag into an insertion-ordered map.
     * An absent attribute is stored as a null value rather than omitted.
     */
    public final Map<String, String> readCategoryAttributes(XmlPullParser parser) {
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("key", parser.getAttributeValue(null, "key"));
        attrs.put("title", parser.getAttributeValue(null, "title"));
        attrs.put("summary", parser.getAttributeValue(null, "summary"));
        attrs.put("tail_title", parser.getAttributeValue(null, "tail_title"));
        attrs.put("icon", parser.getAttributeValue(null, "icon"));
        attrs.put("parent", parser.getAttributeValue(null, "parent"));
        attrs.put("parent_title", parser.getAttributeValue(null, "parent_title"));
        attrs.put("type", parser.getAttributeValue(null, "type"));
        attrs.put("name", parser.getAttributeValue(null, "name"));
        attrs.put("cost_time", parser.getAttributeValue(null, "cost_time"));
        attrs.put("category_id", parser.getAttributeValue(null, "category_id"));
        return attrs;
    }

    public final int resolveIcon(String iconStr) {
        return resolveIconResource(iconStr);
    }

    public final int resolveIconResource(String resName) {
        if (TextUtils.isEmpty(resName)) {
           return 0;
        }
        if (resName.startsWith("@")) {
            String[] values = resName.split("/");
            if (values.length < 2) {
               return 0;
            }
            try {
                int index = resName.indexOf("/");
                String type = resName.substring(1, index);
                String name = resName.substring(index + 1);
                return context.getResources().getIdentifier(name, type, "com.oplus.postmanservice");
            } catch (Exception e) {
                Log.e(TAG, "parse resName err Exception");
            }
        }
        return 0;
    }

    // read asset config
    public final String readAssetText(Context context, String assetName) {
        String config = "";
        try {
            InputStream in = context.getResources().getAssets().open(assetName);
            try {
                byte[] bytes = new byte[in.available()];
                int length = in.read(bytes);
                if (length > 0) {
                    config = new String(bytes, "gb2312");
                } else {
                    Log.e(TAG, "readCheckContent failed: in.read <= 0");
                }
            } catch (Throwable e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                }
                throw e;
            }
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "readCheckContent err Exception");
        }
        return config;
    }

    // once a category with mode 0 exists, mark the first item of the first mode-1 category
    public final void highlightFirstItem(ArrayList<CheckCategory> categories) {
        // Only the first mode-0 category matters, because the outer break runs after one pass of
        // the inner loop. Mode-1 categories with no items are skipped, so the mark goes to the
        // first mode-1 category that has any items.
        for (CheckCategory category : categories) {
            if (category.getCheckMode() == 0) {
                for (CheckCategory item : categories) {
                    if (item.getCheckMode() == 1) {
                        ArrayList<CheckItem> checkItems = item.getCheckItems();
                        if (checkItems == null || checkItems.size() <= 0) {
                            continue;
                        }
                        CheckItem cItem = checkItems.get(0);
                        cItem.setManual(true);
                        break;
                    }
                }
                break;
            }
        }
    }
}

/*
 * Plain mutable record of one check category: its identity, its per-item data and key lists and
 * its status fields, with CheckItemData holding one item's key, title, index and latest result.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.data;

import com.oplus.postmanservice.detect.realtime.checkcategory.CheckResult;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;

import java.util.ArrayList;

/**
 * 一个检测种类下的所有数据的集合
 */
public class CompleteCheckData {
    public String categoryKey;
    public String categoryTitle;
    public String categoryName;
    public int categoryIndex;
    /**
     * Filled by addCheckItemData; CheckDataHolder reads entries both by position and by itemKey.
     */
    public ArrayList<CheckItemData> checkItemDataList;
    /**
     * Kept apart from checkItemDataList; neither add method updates the other list.
     */
    public ArrayList<String> itemKeys;
    public int checkStatus;
    public int resultCode;
    public boolean completed;

    public CompleteCheckData() {
        checkItemDataList = new ArrayList<>();
        itemKeys = new ArrayList<>();
    }

    /**
     * Appends without checking for an existing entry with the same key.
     */
    public void addCheckItemData(CheckItemData itemData) {
        checkItemDataList.add(itemData);
    }

    public void addItemKey(String itemKey) {
        itemKeys.add(itemKey);
    }

    public static class CheckItemData {
        public String itemKey;
        public StringWrapper itemTitle;
        public int itemIndex;
        /**
         * Null by default; CheckDataHolder overwrites it when an item result arrives.
         */
        public CheckResult checkResult;

        public CheckItemData() {
        }
    }
}

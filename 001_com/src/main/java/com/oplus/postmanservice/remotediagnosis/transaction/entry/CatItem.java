package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of a health check result as the phone reports it: the category key and its items
 * (item key, result and suggestion text).
 */
public class CatItem implements Serializable {
    @SerializedName(value = "catKey", alternate = {"mCatKey"})
    private String catKey;

    @SerializedName(value = "items", alternate = {"mItems"})
    private ArrayList<Item> items = new ArrayList<>();

    public String getCatKey() {
        return catKey;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item implements Serializable {
        @SerializedName(value = "key", alternate = {"mKey"})
        private String key;

        @SerializedName(value = "result", alternate = {"mResult"})
        private String result;

        @SerializedName(value = "suggestion", alternate = {"mSuggestion"})
        private String suggestion;

        public String getKey() {
            return key;
        }

        public String getResult() {
            return result;
        }

        public String getSuggestion() {
            return suggestion;
        }
    }
}

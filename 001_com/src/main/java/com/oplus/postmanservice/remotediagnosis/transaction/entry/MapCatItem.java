package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of a health check result in the server's terms: event ids in place of the phone's
 * keys, with each item's mapped result and suggestion.
 */
public class MapCatItem implements Serializable {
    @SerializedName(value = "eventId", alternate = {"mEventId"})
    private String eventId;

    @SerializedName(value = "items", alternate = {"mItems"})
    private ArrayList<Item> items;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item implements Serializable {
        @SerializedName(value = "eventId", alternate = {"mEventId"})
        private String eventId;

        @SerializedName(value = "result", alternate = {"mResult"})
        private String result;

        @SerializedName(value = "suggestion", alternate = {"mSuggestion"})
        private String suggestion;

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setSuggestion(String suggestion) {
            this.suggestion = suggestion;
        }
    }
}

/*
 * Reads stamp events from the system stamp content provider, filtered by event id and a lowest day
 * number and sorted by day ascending. The public overloads loop over event ids and call the
 * private query once per id, building a map from each id to its list; the query copies each row's
 * columns into a new StampEvent.
 */
package com.oplus.postmanservice.diagnosisengine.utils;

import android.database.Cursor;
import android.net.Uri;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampDbHelper {
    private static final String DB_URI = "content://SystemStampDbProvider/systemstamp";

    /**
     * Placeholders are filled in order: event id first, then the lower day bound.
     */
    private static final String SELECTION_STR = " eventid=?  and  dayno>=? ";

    private static final String ORDER_STR = "dayno asc";

    private static final String[] DB_COLUMNS = new String[]{
            "timestamp",
            "dayno",
            "otaversion",
            "hour",
            "eventid",
            "logmap"
    };

    public static Map<String, List<StampEvent>> getStamps(String eventId) {
        // Wraps the id in a one-element list, so the result map has exactly one key.
        return getStamps(Collections.singletonList(eventId));
    }

    public static Map<String, List<StampEvent>> getStamps(List<String> eventIds) {
        Map<String, List<StampEvent>> stampEventMap = new HashMap<>();
        for (String eventId : eventIds) {
            // Passes an empty day number as the lower bound. A repeated id in the list is queried
            // again and overwrites the earlier entry.
            stampEventMap.put(eventId, getStamps(eventId, ""));
        }
        return stampEventMap;
    }

    public static Map<String, List<StampEvent>> getStamps(List<String> eventIds, String dayNo) {
        Map<String, List<StampEvent>> stampEventMap = new HashMap<>();
        for (String eventId : eventIds) {
            stampEventMap.put(eventId, getStamps(eventId, dayNo));
        }
        return stampEventMap;
    }

    /**
     * Queries the stamps of one event from the given day on, ordered by day.
     */
    private synchronized static List<StampEvent> getStamps(String eventId, String dayNo) {
        List<StampEvent> stampEvents = new ArrayList<>();
        Uri uri = Uri.parse(DB_URI);
        // A null cursor, such as when the provider can't be resolved, yields an empty list rather
        // than null.
        Cursor cursor = PostmanApplication.getAppContext().getContentResolver()
                .query(uri, DB_COLUMNS, SELECTION_STR, new String[]{eventId,dayNo}, ORDER_STR);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StampEvent stampEvent = new StampEvent();
                setValue(cursor, stampEvent);
                stampEvents.add(stampEvent);
            }
            cursor.close();
        }
        return stampEvents;
    }

    /**
     * Copies each known column by name as a string; a column the cursor lacks (index -1) leaves
     * that StampEvent field unset.
     */
    private static void setValue(Cursor cursor, StampEvent stampEvent) {
        int index = cursor.getColumnIndex("dayno");
        if (index != -1) {
            stampEvent.setDayNo(cursor.getString(index));
        }
        index = cursor.getColumnIndex("timestamp");
        if (index != -1) {
            stampEvent.setTimeStamp(cursor.getString(index));
        }
        index = cursor.getColumnIndex("otaversion");
        if (index != -1) {
            stampEvent.setOtaVersion(cursor.getString(index));
        }
        index = cursor.getColumnIndex("eventid");
        if (index != -1) {
            stampEvent.setEventId(cursor.getString(index));
        }

        index = cursor.getColumnIndex("logmap");
        if (index != -1) {
            stampEvent.setLogMap(cursor.getString(index));
        }
        index = cursor.getColumnIndex("hour");
        if (index != -1) {
            stampEvent.setHour(cursor.getString(index));
        }

    }
}

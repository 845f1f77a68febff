/*
 * Reads event stamp records from the content provider at DB_URI and turns each row into a
 * StampEvent. Every public getStamps overload loops over event IDs and calls the private query
 * once per ID, collecting the lists into a map keyed by event ID. The single-ID and list-only
 * forms pass an empty string as the day lower bound. The private query selects rows whose eventid
 * equals the ID and whose dayno is at least the given value, ordered by dayno ascending, and
 * setValue copies the columns into each event.
 */
package com.oplus.postmanservice.common.utils;

import android.database.Cursor;
import android.net.Uri;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampDbHelper {
    private static final String ORDER_STR = "dayno asc";
    /**
     * The two placeholders are bound in order, so selection arguments must be given as the event
     * ID first, then the day number.
     */
    private static final String SELECTION_STR = " eventid=? " + " and " + " dayno>=? ";
    //指定列名
    public static final String[] DB_COLUMNS = {
            "_id",
            "timestamp",
            "dayno",
            "otaversion",
            "hour",
            "eventid",
            "logmap"
    };
    public static final String DB_URI = "content://SystemStampDbProvider/systemstamp";

    public static Map<String, List<StampEvent>> getStamps(String eventId) {
        return getStamps(Collections.singletonList(eventId));
    }

    public static Map<String, List<StampEvent>> getStamps(List<String> eventIdList) {
        Map<String, List<StampEvent>> stampEventMap = new HashMap<>();
        // A duplicate ID runs the same query again and overwrites its key; an empty list returns
        // an empty map.
        for (String eventId : eventIdList) {
            stampEventMap.put(eventId, getStamps(eventId, ""));
        }
        return stampEventMap;
    }

    public static Map<String, List<StampEvent>> getStamps(List<String> eventIdList, String dayNo) {
        Map<String, List<StampEvent>> stampEventMap = new HashMap<>();
        for (String eventId : eventIdList) {
            stampEventMap.put(eventId, getStamps(eventId, dayNo));
        }
        return stampEventMap;
    }

    /**
     * synchronized on the class, so concurrent callers run their provider queries one at a time.
     */
    private static synchronized List<StampEvent> getStamps(String eventId, String dayNo) {
        List<StampEvent> stampEventList = new ArrayList<>();
        Uri uri = UriConverter.parse(DB_URI);
        Cursor cursor = ContextUtils.getContext().getContentResolver().query(
                uri, DB_COLUMNS, SELECTION_STR,
                new String[]{eventId, dayNo},
                ORDER_STR);
        // A null cursor gives an empty list instead of an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StampEvent stampEvent = new StampEvent();
                setValue(cursor, stampEvent);
                stampEventList.add(stampEvent);
            }
            cursor.close();
        }
        return stampEventList;
    }

    public static void setValue(Cursor cursor, StampEvent stampEvent) {
        // getColumnIndex returns -1 for an absent column, so each field is set only when its
        // column exists and otherwise keeps the StampEvent default.
        int timeIndex = cursor.getColumnIndex("dayno");
        if (timeIndex != -1) {
            stampEvent.setDayNo(cursor.getString(timeIndex));
        }
        int idIndex = cursor.getColumnIndex("_id");
        if (idIndex != -1) {
            stampEvent.setId(cursor.getInt(idIndex));
        }

        int stampIndex = cursor.getColumnIndex("timestamp");
        if (stampIndex != -1) {
            stampEvent.setTimeStamp(cursor.getString(stampIndex));
        }

        int versionIndex = cursor.getColumnIndex("otaversion");
        if (versionIndex != -1) {
            stampEvent.setOtaVersion(cursor.getString(versionIndex));
        }

        int eventIdIndex = cursor.getColumnIndex("eventid");
        if (eventIdIndex != -1) {
            stampEvent.setEventId(cursor.getString(eventIdIndex));
        }
        int logMapIndex = cursor.getColumnIndex("logmap");
        if (logMapIndex != -1) {
            stampEvent.setLogMap(cursor.getString(logMapIndex));
        }
        int hourIndex = cursor.getColumnIndex("hour");
        if (hourIndex != -1) {
            stampEvent.setHour(cursor.getString(hourIndex));
        }

    }
}

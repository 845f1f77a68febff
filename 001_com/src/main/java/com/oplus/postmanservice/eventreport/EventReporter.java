/*
 * Sends usage events to the OplusTrack statistics library. Callers either use the static report
 * methods directly or collect key-value pairs in a Builder and call its report. init hands
 * OplusTrack a context and turns its debug output off. Every send path logs the group, id and map
 * through Log.d before passing them to OplusTrack.onCommon.
 */
package com.oplus.postmanservice.eventreport;

import android.content.Context;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.eventreport.EventConfig.EventGroup;
import com.oplus.postmanservice.eventreport.EventConfig.EventId;
import com.oplus.postmanservice.eventreport.EventConfig.EventKey;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    private static final String TAG = "EventReporter";

    public static void init(Context context) {
        OplusTrack.init(context);
        OplusTrack.setDebug(false);
    }

    /**
     * Public entry point that fixes the group to action_event, so callers supply only the id and
     * the map.
     */
    public static void report(Context context, String eventId, Map<String, String> eventMap) {
        report(context, EventGroup.LOG_TAG_ACTION, eventId, eventMap);
    }

    private static void report(Context context, String group, String eventId, Map<String, String> eventMap) {
        Log.d(TAG, "report: " + group + ", eventId: " + eventId + ", logMap: " + eventMap);
        OplusTrack.onCommon(context, group, eventId, eventMap);
    }

    /**
     * Both lifecycle reports use group life_type and put the formatted current time under the time
     * key.
     */
    public static void reportAppStart(Context context) {
        new Builder(EventGroup.LOG_TAG_LIFE, EventId.EVENT_START_APk)
                .setContext(context)
                .setLogMap(EventKey.KEY_TIMESTAMP, DateUtils.formatCurrentTime())
                .report();
    }

    public static void reportAppStop(Context context) {
        new Builder(EventGroup.LOG_TAG_LIFE, EventId.EVENT_STOP_APK)
                .setContext(context)
                .setLogMap(EventKey.KEY_TIMESTAMP, DateUtils.formatCurrentTime())
                .report();
    }

    public static final class Builder {
        private static final String TAG = "EventReporter.Builder";
        private final String mEventGroup;
        private final String mEventId;
        private final Map<String, String> mLogMap;
        private Context mContext;

        /**
         * The context defaults to the application context from PostmanApplication, so setContext
         * is optional; the map starts empty.
         */
        public Builder(String group, String eventId) {
            mLogMap = new HashMap<>();
            mContext = PostmanApplication.getAppContext();
            mEventGroup = group;
            mEventId = eventId;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Each call adds one entry, replacing any earlier value under the same key, and returns
         * this so calls can be chained.
         */
        public Builder setLogMap(String key, String value) {
            mLogMap.put(key, value);
            return this;
        }

        /**
         * The same map is sent on every call, so calling report twice sends the same entries
         * twice.
         */
        public void report() {
            Log.d(TAG, "report eventGroup: " + mEventGroup + ", eventId: " + mEventId + ", logMap: " + mLogMap);
            OplusTrack.onCommon(mContext, mEventGroup, mEventId, mLogMap);
        }
    }


}

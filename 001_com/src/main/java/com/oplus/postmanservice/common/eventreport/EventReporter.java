/*
 * Sends analytics events through OplusTrack, either with a one-call static report filed under the
 * action group or through a Builder that gathers a group, an id and string pairs before sending.
 * init sets up OplusTrack with debug off and is meant to run first. reportAppStart and
 * reportAppStop are Builder shortcuts that file a start or stop event under the life group,
 * stamped with the current time.
 */
package com.oplus.postmanservice.common.eventreport;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报
 *
 */
public class EventReporter {
    private static final String TAG = "EventReporter";

    public static void report(@NonNull Context context, @NonNull String eventId, @Nullable Map<String, String> map) {
        report(context, EventConfig.EventGroup.LOG_TAG_ACTION, eventId, map);
    }

    /**
     * Logs the full map at debug level before handing it on, so every reported pair also shows up
     * in the log.
     */
    private static void report(Context context, String tagName, String eventId, Map<String, String> map) {
        Log.d(TAG, "report: " + tagName + ", eventId: " + eventId + ", logMap: " + map);
        OplusTrack.onCommon(context, tagName, eventId, map);
    }

    public static void init(@NonNull Context context) {
        OplusTrack.init(context);
        OplusTrack.setDebug(false);
    }

    public static void reportAppStart(Context context) {
        new EventReporter.Builder(EventConfig.EventGroup.LOG_TAG_LIFE,
                EventConfig.EventId.EVENT_START_APK)
                .setContext(context)
                .setLogMap("time", DateUtils.formatCurrentTime())
                .report();
    }

    public static void reportAppStop(Context context) {
        new EventReporter.Builder(EventConfig.EventGroup.LOG_TAG_LIFE,
                EventConfig.EventId.EVENT_STOP_APK)
                .setContext(context)
                .setLogMap("time", DateUtils.formatCurrentTime())
                .report();
    }

    public static final class Builder {
        private static final String TAG = "EventReporter.Builder";
        private final String mEventGroup;
        private final String mEventId;
        private final Map<String, String> mLogMap = new HashMap<>();
        /**
         * Set to ContextUtils.getContext() when the Builder is built; setContext replaces it.
         */
        private Context mContext = ContextUtils.getContext();

        public Builder(@NonNull String eventGroup, @NonNull String eventId) {
            mEventGroup = eventGroup;
            mEventId = eventId;
        }

        /**
         * The map is not cleared here, so a second call sends the same pairs again.
         */
        public void report() {
            Log.d(TAG, "report eventGroup: " + mEventGroup + ", eventId: " + mEventId + ", logMap: " + mLogMap);
            OplusTrack.onCommon(mContext, mEventGroup, mEventId, mLogMap);
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * A repeated key overwrites the earlier value in the HashMap, and a null value is stored
         * as given.
         */
        public Builder setLogMap(@NonNull String key, @Nullable String value) {
            mLogMap.put(key, value);
            return this;
        }
    }

}

/*
 * Reads one XML blob from the romupdate content provider, from the row whose filtername matches a
 * fixed value, and parses its known tags into a map of float thresholds. Callers use getInstance()
 * and then init(context), which stores the context and loads at once; getUpdateFromProvider() can
 * be called again later to reload. Entries land in the public mThresholds map, keyed by tag name,
 * or by the tag's first attribute for app tags. Entries are overwritten on each load but never
 * removed. Provider or parse failures are logged or printed, and whatever was already put stays in
 * the map.
 */
package com.oplus.postmanservice.diagnosisengine.diagnoseconfiguration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OplusRomUpdateHelper {

    public static final String TAG = "OplusRomUpdateHelper";
    /**
     * Both columns go into the query projection; the version is only logged, while the xml column
     * is what gets parsed.
     */
    public static final String COLUMN_NAME_1 = "version";
    public static final String COLUMN_NAME_2 = "xml";

    private static final String FILTER_NAME = "sys_powermonitor_config";

    /**
     * Built from the provider authority plus the "update_list" table path.
     */
    public static final Uri CONTENT_URI_WHITE_LIST = Uri.parse("content://com.oplus.romupdate.provider.db" + "/"
                    + "update_list");

    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully built object.
     */
    private static volatile OplusRomUpdateHelper sInstance = null;
    /**
     * Stays null until init() runs, and getDataFromProvider() returns null while it is null.
     */
    private Context mContext = null;

    /**
     * Read directly by PowerMonitorThreshold after init(). App entries share this map with the
     * fixed keys, so a package named like a fixed key would overwrite it.
     */
    public HashMap<String, Float> mThresholds = new HashMap<>();

    /**
     * Each key below is both the XML tag name matched in parseXML and the map key it is stored
     * under.
     */
    public static final String KEY_OIDT_POWER_CONSUMPTION_THRESHOLD = "oidt_power_consumption_threshold";
    public static final String KEY_OIDT_STANDBY_CURRENT_THRESHOLD = "oidt_standby_current_threshold";
    public static final String KEY_OIDT_SCREEN_ON_CURRENT = "screen_on_current";
    public static final String KEY_OIDT_SCREEN_OFF_CURRENT = "screen_off_current";
    public static final String KEY_OIDT_APP_CURRENT = "app";

    public static final String KEY_OIDT_HIGH_REFRESH = "high_refresh";
    public static final String KEY_OIDT_QHD = "QHD";

    public static final String KEY_OIDT_ALARM_SPEAKER_VOLUME_HIGH = "alarm_speaker_volume_high";
    public static final String KEY_OIDT_MUSIC_SPEAKER_VOLUME_HIGH = "music_speaker_volume_high";
    public static final String KEY_OIDT_NOTIFICATION_SPEAKER_VOLUME_HIGH = "notification_speaker_volume_high";
    /**
     * Tag matching uses String.equals, so this tag must appear in the same upper case in the XML.
     */
    public static final String KEY_OIDT_RING_SPEAKER_VOLUME_HIGH = "RING_SPEAKER_VOLUME_HIGH";

    private OplusRomUpdateHelper() {
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two racing threads from
     * both constructing.
     */
    public static OplusRomUpdateHelper getInstance() {
        if (sInstance == null) {
            synchronized (OplusRomUpdateHelper.class) {
                if (sInstance == null) {
                    sInstance = new OplusRomUpdateHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The context must be set before loading, because the provider query is skipped while mContext
     * is null.
     */
    public void init(Context context) {
        mContext = context;
        getUpdateFromProvider();
    }

    /**
     * Returns the xml column of the first matching row. It returns null when there is no context,
     * no row or any exception.
     */
    private String getDataFromProvider() {
        Cursor cursor = null;
        String xml = null;
        try {
            String[] whiteList = { COLUMN_NAME_1, COLUMN_NAME_2, };
            if (null != mContext) {
                // The filter value is embedded in quotes in the selection string itself, so no
                // selectionArgs are passed.
                cursor = mContext.getContentResolver().query(CONTENT_URI_WHITE_LIST, whiteList,"filtername=\"" + FILTER_NAME + "\"", null, null);
                if (null != cursor && (cursor.getCount() > 0)) {
                    // If a column is missing, getColumnIndex gives -1, the get calls below fail,
                    // and the catch leaves xml null.
                    int index0 = cursor.getColumnIndex(COLUMN_NAME_1);
                    int index1 = cursor.getColumnIndex(COLUMN_NAME_2);
                    // The cursor starts before the first row, so one moveToNext lands on row one;
                    // any further matching rows are ignored.
                    cursor.moveToNext();
                    int version = cursor.getInt(index0);
                    xml = cursor.getString(index1);
                    Log.d(TAG, "White List updated, version = " + version);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "We can not get white list data from provider, because of " + e);
        } finally {
            // The finally block closes the cursor on success and failure alike.
            if (null != cursor) {
                cursor.close();
            }
        }
        return xml;
    }

    public void getUpdateFromProvider() {
        try {
            String xml = getDataFromProvider();
            // A missing blob leaves mThresholds exactly as it was.
            if (xml == null) {
                return;
            }
            parseXML(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseXML(String xml) {
        // An empty blob returns early without building a parser.
        if (TextUtils.isEmpty(xml)) {
            return;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // Walks every event, but only START_TAG events with a recognised name are consumed;
            // unknown tags are passed over.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_STANDBY_CURRENT_THRESHOLD)) {
                        // nextText() returns the element's text and leaves the parser on its
                        // END_TAG, which the next() at the loop end steps past. For example, text
                        // " 60 " trims to "60" and is stored as 60.0f, while non-numeric text
                        // throws and ends the whole parse.
                        Float standbyCurrentThreshold = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_STANDBY_CURRENT_THRESHOLD, standbyCurrentThreshold);
                        Log.d(TAG, "Update " + KEY_OIDT_STANDBY_CURRENT_THRESHOLD + " to " + standbyCurrentThreshold);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_POWER_CONSUMPTION_THRESHOLD)) {
                        Float powerConsumptionThreshold = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_POWER_CONSUMPTION_THRESHOLD, powerConsumptionThreshold);
                        Log.d(TAG, "Update " + KEY_OIDT_POWER_CONSUMPTION_THRESHOLD + " to " + powerConsumptionThreshold);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_SCREEN_ON_CURRENT)) {
                        Float screenOnCurrent = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_SCREEN_ON_CURRENT, screenOnCurrent);
                        Log.d(TAG, KEY_OIDT_SCREEN_ON_CURRENT + " is " + screenOnCurrent);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_SCREEN_OFF_CURRENT)) {
                        Float screenOffCurrent = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_SCREEN_OFF_CURRENT, screenOffCurrent);
                        Log.d(TAG, KEY_OIDT_SCREEN_OFF_CURRENT + " is " + screenOffCurrent);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_APP_CURRENT)) {
                        // Takes the first attribute whatever its name, so <app
                        // pkg="com.example.app">120</app> stores "com.example.app" → 120.0f. A tag
                        // with no attributes makes this call throw, and parsing stops.
                        String pkg = parser.getAttributeValue(0);
                        Float appCurrent = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(pkg, appCurrent);
                        Log.d(TAG, "pkg " + pkg + " current is " + appCurrent);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_HIGH_REFRESH)) {
                        Float highRefresh = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_HIGH_REFRESH, highRefresh);
                        Log.d(TAG, "Update " + KEY_OIDT_HIGH_REFRESH + " to " + highRefresh);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_QHD)) {
                        Float QHD = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_QHD, QHD);
                        Log.d(TAG, "Update " + KEY_OIDT_QHD + " to " + QHD);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_ALARM_SPEAKER_VOLUME_HIGH)) {
                        Float alarmSpeaker = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_ALARM_SPEAKER_VOLUME_HIGH, alarmSpeaker);
                        Log.d(TAG, "Update " + KEY_OIDT_ALARM_SPEAKER_VOLUME_HIGH + " to " + alarmSpeaker);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_MUSIC_SPEAKER_VOLUME_HIGH)) {
                        Float musicSpeaker = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_MUSIC_SPEAKER_VOLUME_HIGH, musicSpeaker);
                        Log.d(TAG, "Update " + KEY_OIDT_MUSIC_SPEAKER_VOLUME_HIGH + " to " + musicSpeaker);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_NOTIFICATION_SPEAKER_VOLUME_HIGH)) {
                        Float notificationSpeaker = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_NOTIFICATION_SPEAKER_VOLUME_HIGH, notificationSpeaker);
                        Log.d(TAG, "Update " + KEY_OIDT_NOTIFICATION_SPEAKER_VOLUME_HIGH + " to " + notificationSpeaker);
                    } else if (!TextUtils.isEmpty(name) && name.equals(KEY_OIDT_RING_SPEAKER_VOLUME_HIGH)) {
                        Float ringSpeaker = Float.parseFloat(parser.nextText().trim());
                        mThresholds.put(KEY_OIDT_RING_SPEAKER_VOLUME_HIGH, ringSpeaker);
                        Log.d(TAG, "Update " + KEY_OIDT_RING_SPEAKER_VOLUME_HIGH + " to " + ringSpeaker);
                    }
                }
                // Advances to the next event; this runs for every event, handled or not.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

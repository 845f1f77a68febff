/*
 * Reads power-monitor thresholds from a ROM update content provider and keeps them as Floats in
 * one map keyed by tag name or package. init stores the Context and calls loadWhiteList. That
 * method queries the provider for XML text and passes it to parseXml, which fills thresholds.
 * Until init runs the Context is null, so the query returns null and the map stays empty. Repeated
 * init calls parse again into the same map: matching keys are overwritten and none are removed.
 */
package com.oplus.postmanservice.power.background.configuration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.tencent.shadow.core.runtime.UriConverter;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OplusRomUpdateHelper {

    /**
     * Keys are the fixed tag names or the first attribute of each app tag, and values are Floats.
     * Only parseXml fills it.
     */
    public HashMap thresholds;
    public Context context;
    public static final  Uri ROM_UPDATE_URI = UriConverter.parse("content://com.oplus.romupdate.provider.db/update_list");
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully constructed object.
     */
    public static volatile OplusRomUpdateHelper instance = null;

    public OplusRomUpdateHelper() {
        context = null;
        thresholds = new HashMap();
    }

    public static OplusRomUpdateHelper getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here still
        // create only one helper.
        if (instance == null) {

            synchronized (OplusRomUpdateHelper.class) {
                if (instance == null) {
                    instance = new OplusRomUpdateHelper();
                }
            }
        }
        return instance;
    }

    // 查询 ROM 更新数据库，获取白名单 XML数据
    public final String queryWhiteListXml() {

        Cursor cursor = null;
        String[] COL_PROJECT = { "version", "xml" };

        try {
            String xmlStr = null;
            int version = 0;

            if (context == null) {
                return null;
            }

            try {
                // Asks only for rows whose filtername is sys_powermonitor_config, with the version
                // and xml columns.
                cursor = context.getContentResolver().query(ROM_UPDATE_URI, COL_PROJECT,
                        "filtername=\"sys_powermonitor_config\"", null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    final int iVersion = cursor.getColumnIndex(COL_PROJECT[0]);
                    final int iXml = cursor.getColumnIndex(COL_PROJECT[1]);
                    // moveToNext from the start position lands on the first row, and any further
                    // rows are ignored. The version is used only in the log line.
                    cursor.moveToNext();
                    version = cursor.getInt(iVersion);
                    xmlStr = cursor.getString(iXml);

                    Log.d("OplusRomUpdateHelper", "White List updated, version = " + version);
                }
            } catch (Exception e) {
                // Any exception from the query or the reads is logged here. Because the version is
                // read before the xml, xmlStr is still null after such a failure.
                Log.w("OplusRomUpdateHelper", "We can not get white list data from provider, because of " + e);
            }
            return xmlStr;
        } finally {
            // Runs on every exit, including the early null-context return, where cursor is still
            // null.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void loadWhiteList() {
        try {
            String xmlStr = queryWhiteListXml();
            // With no provider data, the existing map is left untouched.
            if (xmlStr == null) {
                return;
            }
            parseXml(xmlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context contextUse) {
        // Must be set before loadWhiteList, since the query needs the Context.
        context = contextUse;
        loadWhiteList();
    }

    public final void parseXml(String xmlStr) {
        if (TextUtils.isEmpty(xmlStr)) {
            return;
        }
        // Any exception stops parsing where it happens, and entries stored before it stay. For
        // example, if the third tag's text is "abc", the first two values remain.
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlStr));
            // 1 and 2 are XmlPullParser.END_DOCUMENT and START_TAG, so only start tags are
            // examined until the document ends.
            for (int event = parser.getEventType(); event != 1; event = parser.next()) {
                if (event == 2) {
                    String item = parser.getName();
                    // Tag names must match exactly, case included, and unlisted tags, the root
                    // among them, are skipped. nextText reads the element's text and moves to its
                    // end tag, and trim lets " 12.5 " parse as 12.5. A repeated tag overwrites the
                    // earlier value.
                    if (!TextUtils.isEmpty(item) && item.equals("oidt_standby_current_threshold")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("oidt_standby_current_threshold", thre);
                        Log.d("OplusRomUpdateHelper", "Update oidt_standby_current_threshold to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("oidt_power_consumption_threshold")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("oidt_power_consumption_threshold", thre);
                        Log.d("OplusRomUpdateHelper", "Update oidt_power_consumption_threshold to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("screen_on_current")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("screen_on_current", thre);
                        Log.d("OplusRomUpdateHelper", "screen_on_current is " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("screen_off_current")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("screen_off_current", thre);
                        Log.d("OplusRomUpdateHelper", "screen_off_current is " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("app")) {
                        // The package comes from the first attribute by position, whatever that
                        // attribute is named. A package equal to one of the fixed keys shares that
                        // map slot.
                        String pkg = parser.getAttributeValue(0);
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put(pkg, thre);
                        Log.d("OplusRomUpdateHelper", "pkg " + pkg + " current is " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("high_refresh")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("high_refresh", thre);
                        Log.d("OplusRomUpdateHelper", "Update high_refresh to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("QHD")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("QHD", thre);
                        Log.d("OplusRomUpdateHelper", "Update QHD to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("alarm_speaker_volume_high")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("alarm_speaker_volume_high", thre);
                        Log.d("OplusRomUpdateHelper", "Update alarm_speaker_volume_high to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("music_speaker_volume_high")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("music_speaker_volume_high", thre);
                        Log.d("OplusRomUpdateHelper", "Update music_speaker_volume_high to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("notification_speaker_volume_high")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("notification_speaker_volume_high", thre);
                        Log.d("OplusRomUpdateHelper", "Update notification_speaker_volume_high to " + thre);
                    } else if (!TextUtils.isEmpty(item) && item.equals("RING_SPEAKER_VOLUME_HIGH")) {
                        Float thre = Float.parseFloat(parser.nextText().trim());
                        thresholds.put("RING_SPEAKER_VOLUME_HIGH", thre);
                        Log.d("OplusRomUpdateHelper", "Update RING_SPEAKER_VOLUME_HIGH to " + thre);
                    }
                }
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

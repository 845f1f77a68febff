/*
 * Holds the single set of power-diagnosis thresholds. They start from field defaults, are
 * overridden by a bundled asset XML chosen by device model (falling back to default.xml), and are
 * then overlaid with values from OplusRomUpdateHelper's provider map. getInstance() runs this
 * loading once, before publishing the instance. The public fields are read and written directly,
 * and nothing in this class reloads them after the first load.
 */
package com.oplus.postmanservice.diagnosisengine.diagnoseconfiguration;

import android.os.Build;
import android.util.Xml;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PowerMonitorThreshold {

    private static final String TAG = "PowerMonitorThreshold";

    /**
     * Volatile so a thread that sees a non-null instance also sees all fields initData() set.
     */
    private static volatile PowerMonitorThreshold sInstance;

    /**
     * 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms. Neither initData() nor the provider overlay
     * changes it.
     */
    public long mDataExpiredTime = 14 * 24 * 60 * 60 * 1000L;   // 数据过期时间：14天
    public HashSet<String> mBlackVersionList = new HashSet<>();   // 版本黑名单

    /**
     * Stays 0 unless the asset or the provider sets it. The asset value goes through
     * Integer.parseInt, so a decimal such as "12.5" throws and aborts the asset parse.
     */
    public int powerConsumptionThreshold; // 整机耗电量

    private static final String DEFAULT_THRESHOLD_FILE = "default.xml"; // 缺省阈值文件
    private static final String TAG_THRESHOLDS = "thresholds";
    private static final String TAG_POWER_CONSUME_THRESHOLD = "powerConsumeThreshold";
    private static final String TAG_STANDBY_CURRENT_THRESHOLD = "standbyCurrentThreshold";
    private static final String TAG_SCREEN_ON_CURRENT_THRESHOLD = "screenOnCurrentThreshold";
    private static final String TAG_WIFIT_TRAFFIC_THRESHOLD = "wifiTrafficThreshold";
    private static final String TAG_MOBILE_TRAFFIC_THRESHOLD = "mobileTrafficThreshold";
    private static final String TAG_HIGH_LIGHT_RATE_THRESHOLD = "highlightRateThreshold";
    private static final String TAG_APPS_CURRENT_THRESHOLD = "apps";
    private static final String TAG_APP_PACKAGE_NAME = "pkg";

    public double standbyCurrentThreshold = 60;      // 背光灭下的耗电电流
    public double screenOnCurrentThreshold = 450;    // 背光亮的耗电电流
    public double highlightRateThreshold = 0.03;     // 屏幕为最高亮度的百分比
    /**
     * Written as double literals; the XML tags replace these defaults but the provider overlay
     * never does.
     */
    public double wifiTrafficThreshold = 4294967296d;    // WiFi流量阈值
    public double mobileTrafficThreshold = 524288000d; // 移动网络流量阈值
    /**
     * Empty unless an "apps" tag's pkg entries or the provider's other keys fill it.
     */
    public Map<String, Double> appCurrentThreshold = new HashMap<>(); // 应用电流阈值

    private PowerMonitorThreshold() {
    }

    public static PowerMonitorThreshold getInstance() {
        if (sInstance == null) {
            synchronized (PowerMonitorThreshold.class) {
                if (sInstance == null) {
                    // initData() runs on a local object before assignment, so no caller can obtain
                    // a half-loaded instance through sInstance.
                    PowerMonitorThreshold threshold = new PowerMonitorThreshold();
                    threshold.initData();
                    sInstance = threshold;
                }
            }
        }
        return sInstance;
    }

    private void initData() {
        // A model string "ABC123" looks for asset "ABC123.xml"; if that asset cannot be opened,
        // default.xml is used instead.
        String xmlPath = Build.MODEL + ".xml";
        if (!assetExists(xmlPath)) {
            xmlPath = DEFAULT_THRESHOLD_FILE;
        }

        XmlPullParser xmlPullParser = Xml.newPullParser();
        // Try-with-resources closes the stream. If even default.xml is missing, open() throws and
        // all fields keep their defaults.
        try (InputStream inputStream = PostmanApplication.getAppContext().getAssets().open(xmlPath)) {
            xmlPullParser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int event = xmlPullParser.getEventType();

            String tag;
            String value;
            String attribute;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {

                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        tag = xmlPullParser.getName();
                        if (tag.equals(TAG_THRESHOLDS)) {
                            // do nothing
                        } else if (tag.equals(TAG_POWER_CONSUME_THRESHOLD)) {
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + tag + ", value = " + value);
                            if (value != null) {
                                // A parse error here or in any branch below jumps to the catch and
                                // skips all later tags. Values set earlier stay, and the provider
                                // overlay still runs because it sits after the catch.
                                powerConsumptionThreshold = Integer.parseInt(value.trim());
                            }
                        } else if (tag.equals(TAG_STANDBY_CURRENT_THRESHOLD)) {
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + tag + ", value = " + value);
                            if (value != null) {
                                standbyCurrentThreshold = Double.parseDouble(value.trim());
                            }
                        } else if (tag.equals(TAG_SCREEN_ON_CURRENT_THRESHOLD)) {
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + tag + ", value = " + value);
                            if (value != null) {
                                screenOnCurrentThreshold = Double.parseDouble(value.trim());
                            }
                        } else if (tag.equals(TAG_WIFIT_TRAFFIC_THRESHOLD)) {
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + tag + ", value = " + value);
                            if (value != null) {
                                wifiTrafficThreshold = Double.parseDouble(value.trim());
                            }
                        } else if (tag.equals(TAG_MOBILE_TRAFFIC_THRESHOLD)) {
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + tag + ", value = " + value);
                            if (value != null) {
                                mobileTrafficThreshold = Double.parseDouble(value.trim());
                            }
                        } else if (tag.equals(TAG_HIGH_LIGHT_RATE_THRESHOLD)) {
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + tag + ", value = " + value);
                            if (value != null) {
                                highlightRateThreshold = Double.parseDouble(value.trim());
                            }
                        } else if (tag.equals(TAG_APPS_CURRENT_THRESHOLD)) {
                            // An "apps" tag replaces the map with an empty one, discarding any pkg
                            // entries parsed before it.
                            appCurrentThreshold = new HashMap<>();
                        } else if (tag.equals(TAG_APP_PACKAGE_NAME)) {
                            // Reads the "name" attribute with no namespace. A pkg tag without it
                            // yields a null key, which HashMap accepts.
                            attribute = xmlPullParser.getAttributeValue(null, "name");
                            value = xmlPullParser.nextText();
                            Log.d(TAG, "tag = " + attribute + ", value = " + value);
                            if (value != null) {
                                double appCurrent = Double.parseDouble(value.trim());
                                appCurrentThreshold.put(attribute, appCurrent);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The provider overlay runs after the asset parse, so provider values win over asset
        // values for the keys handled below.
        OplusRomUpdateHelper.getInstance().init(PostmanApplication.getAppContext());
        Map<String, Float> OTAThresholds = OplusRomUpdateHelper.getInstance().mThresholds;
        Iterator localIterator = OTAThresholds.entrySet().iterator();

        while (localIterator.hasNext()) {
            Map.Entry<String, Float> entry = (Map.Entry<String, Float>)localIterator.next();

            String key = entry.getKey();
            Float value = entry.getValue();

            if (OplusRomUpdateHelper.KEY_OIDT_POWER_CONSUMPTION_THRESHOLD.equals(key)) {
                // intValue() truncates toward zero, so 12.9f becomes 12.
                powerConsumptionThreshold = value.intValue();
            } else if (OplusRomUpdateHelper.KEY_OIDT_STANDBY_CURRENT_THRESHOLD.equals(key)) {
                // The float widens to double exactly, so 0.1f is stored as 0.10000000149011612,
                // not 0.1.
                standbyCurrentThreshold = value.floatValue();
            } else if (OplusRomUpdateHelper.KEY_OIDT_SCREEN_ON_CURRENT.equals(key)) {
                screenOnCurrentThreshold = value.floatValue();
            } else {
                appCurrentThreshold.put(key, (double)(float)value);
            }
        }
    }

    /**
     * Tests for an asset by opening it and closing it at once; any IOException counts as absent.
     */
    private static boolean assetExists(String name) {
        try (InputStream in = PostmanApplication.getAppContext().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists the threshold fields only; mDataExpiredTime and mBlackVersionList are left out.
     */
    @Override
    public String toString() {
        return "PowerMonitorThreshold{" +
                "powerConsumptionThreshold=" + powerConsumptionThreshold +
                ", standbyCurrentThreshold=" + standbyCurrentThreshold +
                ", screenOnCurrentThreshold=" + screenOnCurrentThreshold +
                ", highlightRateThreshold=" + highlightRateThreshold +
                ", wifiTrafficThreshold=" + wifiTrafficThreshold +
                ", mobileTrafficThreshold=" + mobileTrafficThreshold +
                ", appCurrentThreshold=" + appCurrentThreshold +
                '}';
    }
}

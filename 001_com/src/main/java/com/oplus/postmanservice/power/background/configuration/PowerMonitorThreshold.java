/*
 * getInstance builds the power-monitor thresholds in three stages, each overriding the one before:
 * field defaults, then values from an XML asset chosen by device model or market name, then values
 * from the ROM update provider. The new object is fully loaded before it is published through the
 * volatile field, so other threads see either no instance or a loaded one. Any value that neither
 * the asset nor the provider names keeps its field default.
 */
package com.oplus.postmanservice.power.background.configuration;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.wrapper.os.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class PowerMonitorThreshold {

    public static volatile PowerMonitorThreshold instance;

    /**
     * These are the defaults used when neither the asset nor the provider supplies a value.
     */
    public double standbyCurrentThreshold = 60f;
    public double screenOnCurrentThreshold = 450f;

    public double highlightRateThreshold = 0.03;
    /**
     * 8589934592 / 2 = 4294967296.
     */
    public double wifiTrafficThreshold = 8589934592.0f / 2; // unit : byte, 8G * 0.5
    /**
     * 1048576 × 500 = 524288000.
     */
    public double mobileTrafficThreshold = 1048576 * 500.0f; // unit : byte, 1M * 500

    /**
     * Stays 0 until the asset's powerConsumeThreshold tag or the provider's
     * oidt_power_consumption_threshold sets it.
     */
    public int powerConsumeThreshold;
    /**
     * loadThresholds neither reads nor sets this, so it stays 350.
     */
    public double highCurrentThreshold = 350f;

    /**
     * Both pkg entries and the remaining ROM update keys are stored here; empty when neither
     * gives any.
     */
    public Map appThresholds = new HashMap(); // map (pkg, current)
    /**
     * 14 × 24 × 60 × 60 × 1000 = 1209600000, which fits in an int before it is widened to long.
     */
    public long retentionMillis = 14*24*60*60*1000; // unit : ms : default 14 days
    /**
     * Nothing in this class adds to it.
     */
    public HashSet excludedApps = new HashSet();

    public static PowerMonitorThreshold getInstance() {
        if (instance == null) {
            synchronized (PowerMonitorThreshold.class) {
                if (instance == null) {
                    PowerMonitorThreshold threshold = new PowerMonitorThreshold();
                    // Loading before the assignment keeps a half-filled object from being visible
                    // through the field.
                    threshold.loadThresholds();
                    instance = threshold;
                }
            }
        }
        return instance;
    }

    public final void loadThresholds()
    {
        String thresholdFileName = Build.MODEL + ".xml";
        String marketName = SystemProperties.get("ro.oplus.market.name", "");
        if (android.text.TextUtils.isEmpty(marketName)) {
            // Read only when the first property is empty. A matching model file is kept regardless
            // of the market name.
            marketName = SystemProperties.get("ro.vendor.oplus.market.name");
        }
        // The model-named file is kept only if an asset with that name exists. Otherwise
        // the market name selects Find.xml, Reno.xml, Oneplus.xml or default.xml, checked in that
        // order.
        if (!assetExists(thresholdFileName)) {
            if ((marketName.contains("Find"))) {
                thresholdFileName = "Find.xml";
            } else if ((marketName.contains("Reno"))) {
                thresholdFileName = "Reno.xml";
            } else if ((marketName.contains("一加"))) {
                thresholdFileName = "Oneplus.xml";
            } else {
                thresholdFileName = "default.xml";
            }
        }


        String firstTag = "";
        XmlPullParser xmlParser = Xml.newPullParser();
        final Context context = ContextUtils.getContext();
        Log.i("PowerMonitorThreshold","thresholdFileName is: "+thresholdFileName);
        // A missing asset or a malformed number throws into the catch below. Fields set before the
        // failure keep their parsed values, the rest keep defaults, and the provider overlay still
        // runs.
        try (InputStream in = context.getAssets().open(thresholdFileName)) {
            xmlParser.setInput(in, StandardCharsets.UTF_8.toString());
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Holds the latest start tag name. nextText on a matched tag consumes its
                        // text and end tag, so the next step moves past the element.
                        firstTag = xmlParser.getName();

                        if (firstTag.equals("thresholds")) {
                            // root element, nothing to read
                        } else if (firstTag.equals("powerConsumeThreshold")) {
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + firstTag + ", value = " + value);
                            if (value != null){
                                powerConsumeThreshold = Integer.parseInt(value.trim());
                            }
                        } else if (firstTag.equals("standbyCurrentThreshold")) {
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + firstTag + ", value = " + value);
                            if (value != null){
                                standbyCurrentThreshold = Double.parseDouble(value.trim());
                            }

                        } else if (firstTag.equals("screenOnCurrentThreshold")) {
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + firstTag + ", value = " + value);
                            if (value != null){
                                screenOnCurrentThreshold = Double.parseDouble(value.trim());
                            }

                        } else if (firstTag.equals("wifiTrafficThreshold")) {
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + firstTag + ", value = " + value);
                            if (value != null){
                                wifiTrafficThreshold = Double.parseDouble(value.trim());
                            }
                        } else if (firstTag.equals("mobileTrafficThreshold")) {
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + firstTag + ", value = " + value);
                            if (value != null){
                                mobileTrafficThreshold = Double.parseDouble(value.trim());
                            }

                        } else if (firstTag.equals("highlightRateThreshold")) {
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + firstTag + ", value = " + value);
                            if (value != null){
                                highlightRateThreshold = Double.parseDouble(value.trim());
                            }

                        } else if (firstTag.equals("apps")) {
                            // Replaces the map, so pkg entries read before an apps tag are
                            // dropped; a second apps tag also discards those read after the first.
                            appThresholds = new HashMap<>();
                        } else if (firstTag.equals("pkg")) {
                            // Reads the name attribute with no namespace. Without that attribute
                            // the key is null, which HashMap accepts.
                            String tag = xmlParser.getAttributeValue(null, "name");
                            String value = xmlParser.nextText();
                            com.oplus.postmanservice.common.utils.Log.d("PowerMonitorThreshold", "tag = " + tag + ", value = " + value);
                            if (value != null){
                                // Trimming lets " 200 " parse as 200.0.
                                double threshold = Double.parseDouble(value.trim());
                                appThresholds.put(tag, threshold);
                            }
                        }
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the asset parse, so provider values win. Each call parses the provider XML
        // again into the helper's shared map.
        OplusRomUpdateHelper.getInstance().init((ContextUtils.getContext()));
        Set<Map.Entry<String, Float>> entryset = OplusRomUpdateHelper.getInstance().thresholds.entrySet();
        // The helper stores Floats, which shapes each field. The power-consumption value is
        // truncated (12.9 becomes 12). The current values are widened from float (60.1f becomes
        // about 60.099998).
        for(Map.Entry<String, Float> entry : entryset){
            String pkg = entry.getKey();
            Float threshold = entry.getValue();
            if ("oidt_power_consumption_threshold".equals(pkg)) {
                powerConsumeThreshold = threshold.intValue();
            } else if ("oidt_standby_current_threshold".equals(pkg)) {
                standbyCurrentThreshold = threshold.floatValue();
            } else if ("screen_on_current".equals(pkg)) {
                screenOnCurrentThreshold = threshold.floatValue();
            } else {
                // Every other provider key, such as screen_off_current, high_refresh or the volume
                // keys, lands here beside the package entries.
                appThresholds.put(pkg,threshold.doubleValue());
            }
        }
    }

    private static boolean assetExists(String name) {
        // Opens and closes the asset only to test that it exists; an IOException means it is
        // absent.
        try (InputStream in = ContextUtils.getContext().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        // Leaves out retentionMillis, excludedApps and highCurrentThreshold.
        return "PowerMonitorThreshold{" +
                "powerConsumptionThreshold=" + powerConsumeThreshold +
                ", standbyCurrentThreshold=" + standbyCurrentThreshold +
                ", screenOnCurrentThreshold=" + screenOnCurrentThreshold +
                ", highlightRateThreshold=" + highlightRateThreshold +
                ", wifiTrafficThreshold=" + wifiTrafficThreshold +
                ", mobileTrafficThreshold=" + mobileTrafficThreshold +
                ", appCurrentThreshold=" + appThresholds +
                '}';
    }
}

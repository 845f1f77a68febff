/*
 * Adds a fixed percentage to the battery capacity of projects listed in an XML asset, capped at
 * 100. getCompensatedCapacity first calls ensureConfigLoaded, which parses
 * battery_capacity_compensation_conf.xml under a lock through loadConfigFromAssets,
 * parseConfigRoot, parseCompensationBlock and parseProjects, then stores threshold and projects.
 * isCompensated reads the project set under the same lock. A failed load is logged and leaves
 * configLoaded false, so the next call tries again; while projects stays null, no project is
 * compensated.
 */
package com.oplus.postmanservice.charge.battery.detect;

import android.content.Context;
import android.util.Xml;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BatteryCapacityCompensatMgr {
    private static final String TAG = "BatteryCapacityCompensationUtil";
    private static final String CONFIG_FILE_NAME = "battery_capacity_compensation_conf.xml";
    /**
     * Percentage added when the config gives no compensation-threshold value.
     */
    public static final Double defaultThreshold = 6.0;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile BatteryCapacityCompensatMgr instance;
    /**
     * Guards loading and reads of projects; configLoaded and threshold are volatile, so they are
     * also seen outside it.
     */
    public final Object lock = new Object();
    public volatile boolean configLoaded = false;
    public volatile Double threshold = null;
    public Set projects = null;

    public static BatteryCapacityCompensatMgr getInstance() {
        if (instance == null) {
            synchronized (BatteryCapacityCompensatMgr.class) {
                if (instance == null) {
                    instance = new BatteryCapacityCompensatMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Example: with threshold 6, an original of 97 gives 103, which is clamped to 100, and an
     * original of 80 gives 86. Unlisted projects, or a null project set, get the original value
     * back.
     */
    public double getCompensatedCapacity(String project, double originalCapacity) {
        ensureConfigLoaded();

        if (isCompensated(project)) {
            double thresholdValue = (threshold != null) ? threshold : defaultThreshold;
            double compensatedCapacity = originalCapacity + thresholdValue;
            compensatedCapacity = Math.min(compensatedCapacity, 100.0);
            Log.i(TAG, "Project " + project + " compensated, threshold: "
                    + thresholdValue + ", original: " + originalCapacity
                    + ", compensated: " + compensatedCapacity);
            return compensatedCapacity;
        } else {
            Log.i(TAG, "Project " + project + " no compensation needed, capacity: "
                    + originalCapacity);
            return originalCapacity;
        }
    }

    public boolean isCompensated(String project) {
        synchronized (lock) {
            return projects != null && projects.contains(project);
        }
    }

    /**
     * Succeeds at most once. Exceptions from loadConfigFromAssets, including the RuntimeExceptions
     * it wraps, are caught and logged, so configLoaded stays false and a later call retries.
     */
    public final void ensureConfigLoaded() {
        synchronized (lock) {
            if (!configLoaded) {
                try {
                    loadConfigFromAssets();
                    configLoaded = true;
                    Log.i(TAG, "Battery capacity compensation config loaded successfully");
                } catch (Exception e) {
                    Log.e(TAG, "Failed to load battery capacity compensation config: ", e);
                }
            }
        }
    }

    public final void loadConfigFromAssets() {
        Context context = ContextUtils.getContext();
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream inputStream = context.getAssets().open(CONFIG_FILE_NAME)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                    false);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(inputStream, null);
            // Moves to the first start tag, which parseConfigRoot requires to be config.
            parser.nextTag();
            parseConfigRoot(parser);
        } catch (IOException e) {
            Log.e(TAG, "Error reading config file: " + CONFIG_FILE_NAME, e);
            throw new RuntimeException("Error reading config file:", e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing XML config", e);
            throw new RuntimeException("Error parsing XML config:", e);
        }
    }

    /**
     * Each child handler leaves the parser on that child's end tag, so next() moves past it and
     * the loop stops at the config end tag; unknown children are skipped whole.
     */
    public final void parseConfigRoot(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "config");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("battery-compensation")) {
                parseCompensationBlock(parser);
            } else {
                skipTag(parser);
            }
        }
    }

    public final void parseCompensationBlock(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "battery-compensation");

        // Both values are gathered locally and stored only when the block ends. A block without a
        // threshold element resets threshold to null, so the default applies, and a block without
        // a project list sets projects to null.
        Double parsedThreshold = null;
        Set parsedProjects = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("compensation-threshold")) {
                try {
                    // readText returns an empty string for an element with no text; parseDouble
                    // rejects it, so the whole load fails.
                    parsedThreshold = Double.parseDouble(readText(parser));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing threshold: ", e);
                    throw new RuntimeException("Failed to parse threshold:", e);
                }
            } else if (name.equals("compensation-projects")) {
                parsedProjects = parseProjects(parser);
            } else {
                skipTag(parser);
            }
        }
        threshold = parsedThreshold;
        projects = parsedProjects;
    }

    public final Set parseProjects(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "compensation-projects");
        Set projectIds = new HashSet<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("project")) {
                // Ids are trimmed before storing, so ids that differ only by surrounding spaces
                // count as one project, and duplicates collapse in the set.
                String id = parser.getAttributeValue(null, "id");
                if (id != null && !id.trim().isEmpty()) {
                    projectIds.add(id.trim());
                } else {
                    Log.w(TAG, "Project tag found but missing or empty id attribute");
                }
                // Moves to the project end tag, which expects project to hold no child elements or
                // text.
                parser.nextTag();
            } else {
                skipTag(parser);
            }
        }
        return projectIds;
    }

    /**
     * After reading the text, the parser moves to the element's end tag; for an element with no
     * text, next() has already returned that end tag.
     */
    public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Starts at depth 1 for the current start tag and counts nested starts and ends until the
     * matching end tag, leaving the parser on it.
     */
    public final void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}

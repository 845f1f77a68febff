/*
 * Reads the switch diagnosis list from an XML asset into SwitchBean objects held in an in-memory
 * list. loadConfig guards against a null context and calls parseConfigFile. parseConfigFile
 * streams the asset through a pull parser and hands each configItem start tag to parseConfigItem,
 * and getConfigItems then exposes the filled list. Each successful open clears the list first, so
 * it holds only the latest parse.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.list;

import android.content.Context;
import android.util.Xml;

import com.oplus.thirdkit.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigListHelper {
    /**
     * Shared by the parse methods and getConfigItems; callers get this same object, so they see
     * the effects of later reloads.
     */
    public List configItems = new ArrayList();

    public List getConfigItems() {
        return this.configItems;
    }

    public void loadConfig(Context context) {
        if (context == null) {
            return;
        }
        parseConfigFile(context);
    }

    public final void parseConfigFile(Context context) {
        InputStream openedStream = null;
        try {
            InputStream is = context.getApplicationContext().getAssets().open("switchList/diagnosis_config_list.xml");
            if (is != null) {
                openedStream = is;
                // The list is cleared only after the asset opens, so a missing asset keeps the
                // previous items, and an XML error partway through keeps the items read before it.
                configItems.clear();
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, null);
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    // Text, end tags and other tags are skipped; the attributes are read while the
                    // parser still sits on the start tag.
                    if (eventType == XmlPullParser.START_TAG && "configItem".equals(parser.getName())) {
                        parseConfigItem(parser);
                    }
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.logError("ConfigListHelper", "parseAssertFile: " + e.getMessage());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            LogUtil.logError("ConfigListHelper", "parseAssertFile: " + e.getMessage());
            if (openedStream != null) {
                try {
                    openedStream.close();
                } catch (IOException closeException) {
                    LogUtil.logError("ConfigListHelper", "parseAssertFile: " + closeException.getMessage());
                }
            }
        } catch (Throwable th) {
            if (openedStream != null) {
                try {
                    openedStream.close();
                } catch (IOException e) {
                    LogUtil.logError("ConfigListHelper", "parseAssertFile: " + e.getMessage());
                }
            }
            throw th;
        }
    }

    public final void parseConfigItem(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        String detectId = parser.getAttributeValue(null, "detectId");
        String repairId = parser.getAttributeValue(null, "repairId");
        // exceptValue and dbType must be present decimal integers, or this throws
        // NumberFormatException; the string attributes simply come back null when absent.
        int exceptValue = Integer.parseInt(parser.getAttributeValue(null, "exceptValue"));
        String key = parser.getAttributeValue(null, "key");
        int dbType = Integer.parseInt(parser.getAttributeValue(null, "dbType"));
        String suggest = parser.getAttributeValue(null, "suggest");
        String defaultValue = parser.getAttributeValue(null, "defaultValue");
        SwitchBean switchBean = new SwitchBean(dbType, exceptValue, key, suggest, detectId, repairId, defaultValue);
        this.configItems.add(switchBean);
    }
}

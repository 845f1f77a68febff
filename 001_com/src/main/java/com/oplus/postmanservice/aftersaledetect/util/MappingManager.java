/*
 * Reads an XML asset of item elements into a map from one attribute of each item to that item's
 * text. The constructor loads at once, and getMappings hands out the map only if that load ended
 * without an IO, parser setup or parse error.
 */
package com.oplus.postmanservice.aftersaledetect.util;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MappingManager {
    public boolean loaded;
    /**
     * Null while the constructor runs, so the load done there reads the raw_data attribute;
     * setting it later takes effect only on another call to loadMappingFile.
     */
    public String attributeKey;
    public final Map<String, String> items = new HashMap();

    public MappingManager(Context context, String filePath) {
        loadMappingFile(context, filePath);
    }

    public Map<String, String> getMappings() {
        // On success the internal map itself is returned, not a copy; on failure a new empty map.
        return this.loaded ? this.items : new HashMap();
    }

    public final void loadMappingFile(Context context, String filePath) {
        InputStream inputStream = null;
        try {
            try {
                inputStream = context.getResources().getAssets().open(filePath);
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
                Element documentElement = document.getDocumentElement();
                NodeList items = documentElement.getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    // An item lacking the attribute yields an empty-string key, and a repeated key
                    // keeps the text of the later item.
                    String attr = item.getAttribute(TextUtils.isEmpty(this.attributeKey) ? "raw_data" : this.attributeKey);
                    String content = item.getTextContent();
                    this.items.put(attr, content);
                }
                this.loaded = true;
            } catch (IOException | ParserConfigurationException | SAXException e) {
                this.loaded = false;
            }
        } finally {
            // Runs on success and failure alike, so the asset stream is closed whether or not
            // parsing worked.
            FileUtils.closeStream(inputStream);
        }
    }
}

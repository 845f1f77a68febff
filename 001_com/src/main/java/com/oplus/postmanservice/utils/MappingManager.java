/*
 * Builds a key-to-text lookup table from an XML asset once, during construction: every "item"
 * element under the root becomes one map entry, keyed by one of its attributes. getDataMap hands
 * out the table only if the whole parse succeeded.
 */
package com.oplus.postmanservice.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MappingManager {
    private static final String ITEM_ATTRIBUTE = "raw_data";
    private static final String TAG_NAME = "item";
    private final Map<String, String> mMappingTable;
    /**
     * Set only after every item has been read; stays false after any I/O or parser error.
     */
    private boolean mHasInitSuccess;
    private String mItemAttribute;

    public MappingManager(Context context, String path) {
        this.mMappingTable = new HashMap<>();
        initData(context, path);
    }

    public MappingManager(Context context, String path, String itemAttribute) {
        this.mMappingTable = new HashMap<>();
        // A non-empty itemAttribute replaces "raw_data" as the key attribute.
        this.mItemAttribute = itemAttribute;
        initData(context, path);
    }

    /**
     * On success the internal map itself is returned, so callers' changes affect this instance; on
     * failure a new empty map is returned.
     */
    public Map<String, String> getDataMap() {
        if (this.mHasInitSuccess) {
            return this.mMappingTable;
        }
        return new HashMap<>();
    }

    private void initData(Context context, String path) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(path);
            NodeList elementsByTagName = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement().getElementsByTagName(TAG_NAME);
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                Element element = (Element) elementsByTagName.item(i);
                String attribute = element.getAttribute(ITEM_ATTRIBUTE);
                if (!TextUtils.isEmpty(this.mItemAttribute)) {
                    attribute = element.getAttribute(this.mItemAttribute);
                }
                // An item without the key attribute is stored under the empty string, because
                // getAttribute returns "" for an absent attribute. A repeated key keeps the text
                // of the last such item.
                this.mMappingTable.put(attribute, element.getTextContent());
            }
            this.mHasInitSuccess = true;
        } catch (IOException | ParserConfigurationException | SAXException e) {
            this.mHasInitSuccess = false;
        } finally {
            FileUtils.closeStream(inputStream);
        }
    }
}

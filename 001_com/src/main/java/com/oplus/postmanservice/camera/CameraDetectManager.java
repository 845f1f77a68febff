/*
 * Loads camera diagnosis items from an XML asset into a map keyed by item key. Selected items are
 * then run by instantiating each configured class through reflection and calling its detect
 * method. The constructor performs the load, so the map is filled before runDetection can run.
 * Results pile up in one shared list, which is returned to the caller.
 */
package com.oplus.postmanservice.camera;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.oplus.postmanservice.camera.bean.BuriedPointItem;
import com.oplus.postmanservice.camera.bean.DiagnosisItem;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CameraDetectManager {
    private static final String TAG = "CameraDetectManager";
    private static final String CONFIG_FILE = "camera_diagnosis_item_conf.xml";

    /**
     * Maps an item's key to its DiagnosisItem; a later item with the same key overwrites the
     * earlier one.
     */
    public final Map detectItems = new HashMap();

    /**
     * Never cleared, so a second runDetection call returns the earlier results too, in the same
     * list object.
     */
    public final List detectResults = new ArrayList();

    public CameraDetectManager() {
        loadConfig();
    }

    public final void loadConfig() {
        InputStream inputStream = null;
        try {
            //getAssets()拿到的是该目录下的AssetManager对象
            Resources resources = ContextUtils.getContext().getResources();
            AssetManager assets = resources.getAssets();
            //通过assets拿到inputStream
            inputStream = assets.open(CONFIG_FILE);
            DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = parser.parse(inputStream);

            //获取根结点,获取子结点集合
            Element root = document.getDocumentElement();
            // getElementsByTagName matches descendants at any depth, not only direct children.
            // getAttribute gives an empty string for a missing attribute.
            NodeList nodeList = root.getElementsByTagName("diagnosis-item");
            for (int count = 0; count < nodeList.getLength(); count++) {
                Element personElement = (Element) nodeList.item(count);
                final DiagnosisItem item = new DiagnosisItem();
                item.setName(personElement.getAttribute("name"));
                item.setKey(personElement.getAttribute("key"));
                item.setThresh(personElement.getAttribute("thresh"));

                NodeList buryPoint = personElement.getElementsByTagName("buried-point-item");
                // Only items with exactly one buried-point-item are stored; an item with zero or
                // several is dropped entirely.
                if (buryPoint.getLength() == 1) {
                    final Element ele = (Element) buryPoint.item(0);
                    final BuriedPointItem bp = new BuriedPointItem();
                    bp.setKey(ele.getAttribute("key"));
                    bp.setErrNo(ele.getAttribute("err"));
                    Node tags = ele.getElementsByTagName("tag").item(0);
                    // The tag is the text of the first child of the first tag element. It stays
                    // unset when there is no tag element or the element is empty.
                    if (tags != null && tags.getFirstChild() != null) {
                        bp.setTag(tags.getFirstChild().getNodeValue());
                    }
                    item.setBuryPoint(bp);
                    detectItems.put(item.getKey(), item);
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            Log.e(TAG, "init config file error: " + exception);
        } finally {
            FileUtils.closeStream(inputStream);
        }
    }

    public List runDetection(List detectList) {
        for (String key : (List<String>) detectList) {
            DiagnosisItem item = (DiagnosisItem) detectItems.get(key);
            if (item == null) {
                continue;
            }
            DiagnosisData data = new DiagnosisData();
            try {
                // Keys missing from the map were skipped above. The configured name must be a
                // class with a public constructor taking a DiagnosisItem and a public
                // detect(DiagnosisData). If the lookup, the construction or detect fails, the
                // error is logged and no result is added. For example, keys ["a","b"] with only
                // "a" configured and working give one result.
                Class<?> cls = Class.forName(item.getName());
                Constructor<?> constructor = cls.getConstructor(DiagnosisItem.class);
                Object obj = constructor.newInstance(item);
                Method method = cls.getMethod("detect", DiagnosisData.class);
                method.invoke(obj, data);
                detectResults.add(data);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                     | InvocationTargetException | InstantiationException e) {
                Log.e(TAG, "startDetect error:" + e.getMessage());
            }
        }
        return detectResults;
    }
}

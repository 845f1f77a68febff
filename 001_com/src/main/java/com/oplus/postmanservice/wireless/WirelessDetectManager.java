/*
 * Runs wireless diagnosis items and collects one DiagnosisData per requested id into a shared
 * results list. The constructor reads the item-to-stamp configuration from an asset XML file.
 * detectItems sends three ids to callback-based checks, each run on a pool thread while the caller
 * waits on a latch, and sends every other id to FaultTreeEngine with this manager as its listener.
 * As a FaultTreeListener, the manager answers onLocalDetect from the loaded configuration and adds
 * a follow-up diagnosis for one item in onGetDiagnosisData.
 */
package com.oplus.postmanservice.wireless;

import android.content.res.Resources;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.wireless.bluetooth.detect.DetectBluetoothConnect;
import com.oplus.postmanservice.wireless.nfc.detect.DetectNfcAntenna;
import com.oplus.postmanservice.wireless.nfc.detect.DetectNfcEseCplc;
import com.oplus.postmanservice.wireless.wlan.detect.DetectConnectException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Description : 无线检测管理类
 */
public class WirelessDetectManager implements FaultTreeListener {
    private static final String TAG = "WirelessDetectManager";
    /**
     * Keyed by diagnosisId and filled only by loadConfig, so it stays empty if the asset cannot be
     * opened or parsed.
     */
    public final Map<String, DiagnosisItemConf> diagnosisConfigs = new HashMap<>();
    /**
     * Not cleared between detectItems calls, so a second call on the same manager also returns the
     * earlier results.
     */
    public final List<DiagnosisData> results = new ArrayList<>();

    public WirelessDetectManager() {
        loadConfig();
    }

    /**
     * Expects diagnosis-item elements that carry a diagnosisId attribute and contain stamp-item
     * elements with name and stampId attributes. If a diagnosisId repeats, the later entry
     * replaces the earlier one in the map.
     */
    private void loadConfig() {
        InputStream inputStream = null;
        try {
            Resources resources = ContextUtils.getContext().getResources();
            inputStream = resources.getAssets().open("wireless_diagnosis_item_conf.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Element root = doc.getDocumentElement();
            NodeList diagnosisItems = root.getElementsByTagName("diagnosis-item");
            for (int i = 0; i < diagnosisItems.getLength(); i++) {
                Element diagnosisItem = (Element) diagnosisItems.item(i);
                DiagnosisItemConf diagnosisItemConf = new DiagnosisItemConf();
                diagnosisItemConf.setDiagnosisId(diagnosisItem.getAttribute("diagnosisId"));
                List<StampItemConf> stampItemConfigs = new ArrayList<>();
                // getElementsByTagName searches all descendants, not only direct children, and
                // returns them in document order.
                NodeList stampItems = diagnosisItem.getElementsByTagName("stamp-item");
                for (int j = 0; j < stampItems.getLength(); j++) {
                    Element stampItem = (Element) stampItems.item(j);
                    StampItemConf stampItemConf = new StampItemConf();
                    stampItemConf.setHandlerClassName(stampItem.getAttribute("name"));
                    stampItemConf.setStampId(stampItem.getAttribute("stampId"));
                    stampItemConfigs.add(stampItemConf);
                }
                diagnosisItemConf.setStampItems(stampItemConfigs);
                diagnosisConfigs.put(diagnosisItemConf.getDiagnosisId(), diagnosisItemConf);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            // Closing the stream here rather than inside the try releases it on both the success
            // path and the error path.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close conf file error: " + e);
                }
            }
        }
    }

    @Override
    public DiagnosisData onLocalDetect(String itemId) {
        // Ids missing from the configuration get DiagnosisDataUtils.createDiagnosisData instead of
        // a handler run.
        DiagnosisItemConf diagnosisItemConf = diagnosisConfigs.get(itemId);
        if (diagnosisItemConf != null) {
            DiagnosisData diagnosisData = new DiagnosisData();
            WirelessDetectHandler detectHandler = new WirelessDetectHandler();
            detectHandler.setItemConf(diagnosisItemConf);
            detectHandler.runDiagnosis(diagnosisData);
            return diagnosisData;
        } else {
            return DiagnosisDataUtils.createDiagnosisData(itemId);
        }
    }

    /**
     * Stamp events delivered through this callback are ignored.
     */
    @Override
    public void onGetStampEvents(String diagnosisId, HashMap stampEvents) {
    }

    @Override
    public void onGetDiagnosisData(DiagnosisData diagnosisData, FaultTreeInfo faultTreeInfo) {
        String diagnosisId = faultTreeInfo.getDiagnosisId();
        // Only this id gets the extra DetectConnectException step; for every other item the data
        // is left as delivered.
        if ("060203".equals(diagnosisId)) {
            DetectConnectException instance = new DetectConnectException();
            instance.diagnose(diagnosisData, faultTreeInfo, diagnosisId);
        }
    }

    /**
     *
     * @param itemIds Support multiple diagnosis items to extend items
     */
    public List<DiagnosisData> detectItems(List<String> itemIds) {
        // Items run one after another in request order. Each callback check blocks until its
        // result is stored, so results keeps the same order.
        for (String itemId : itemIds) {
            Log.d(TAG, "startDetect: " + itemId);
            switch (itemId) {
                case "060301":
                    runBluetoothDetect();
                    // Both continue here and break in the default branch move on to the next id,
                    // so no item ends the loop early.
                    continue;
                case "060402":
                    runNfcAntennaDetect();
                    continue;
                case "060403":
                    runNfcEseDetect();
                    continue;
                default:
                    Log.e(TAG, "default tree diagnosis id");
                    DiagnosisData data = new DiagnosisData();
                    // The DiagnosisData is added to results after detectInto returns, with
                    // whatever the engine has filled in.
                    FaultTreeEngine.obtain().detectInto(itemId, data, WirelessDetectManager.this);
                    results.add(data);
                    break;
            }
        }

        return results;
    }

    public final void runBluetoothDetect() {
        // The count of 1 matches the single callback, and await returns once onBluetoothResult
        // counts down. If the callback never runs, this thread waits with no timeout.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TaskThreadPoolUtils.getInstance().execute(
                () -> startBluetoothDetect(countDownLatch)
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "await error");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The result is added before countDown, so the waiting thread finds it in results once await
     * returns. Only the ABNORMAL code attaches an error entry; any other code is stored with none.
     */
    public final void onBluetoothResult(CountDownLatch countDownLatch, String result) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("060301");
        diagnosisData.setDiagnosisResult(result);
        if (DiagnosisResult.ABNORMAL.getCode().equals(result)) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("06030101");
            diagnosisData.addErrorData(errorData);
        }
        results.add(diagnosisData);
        countDownLatch.countDown();
    }

    /**
     * Runs on the pool thread, and startDetect is given a callback that forwards its result
     * string.
     */
    public final void startBluetoothDetect(CountDownLatch countDownLatch) {
        DetectBluetoothConnect.getInstance().startDetect(
                result -> onBluetoothResult(countDownLatch, result)
        );
    }

    /**
     * Follows the same pattern as onBluetoothResult, using this item's id and error number.
     */
    public final void onNfcAntennaResult(CountDownLatch countDownLatch, String result) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("060402");
        diagnosisData.setDiagnosisResult(result);
        if (DiagnosisResult.ABNORMAL.getCode().equals(result)) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t06040201");
            diagnosisData.addErrorData(errorData);
        }
        results.add(diagnosisData);
        countDownLatch.countDown();
    }

    public final void startNfcAntennaDetect(CountDownLatch countDownLatch) {
        DetectNfcAntenna.getInstance().startDetect(
                result -> onNfcAntennaResult(countDownLatch, result)
        );
    }

    /**
     * Besides its error number, an ABNORMAL result for this item also carries a repair list.
     */
    public final void onNfcEseResult(CountDownLatch countDownLatch, String result) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("060403");
        diagnosisData.setDiagnosisResult(result);
        if (DiagnosisResult.ABNORMAL.getCode().equals(result)) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t06040301");
            errorData.setRepairList("0604");
            diagnosisData.addErrorData(errorData);
        }
        results.add(diagnosisData);
        countDownLatch.countDown();
    }

    public final void startNfcEseDetect(CountDownLatch countDownLatch) {
        DetectNfcEseCplc.getInstance().startDetect(
                result -> onNfcEseResult(countDownLatch, result)
        );
    }

    public final void runNfcAntennaDetect() {
        // Blocks, as runBluetoothDetect does, until onNfcAntennaResult counts down.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TaskThreadPoolUtils.getInstance().execute(
                () -> startNfcAntennaDetect(countDownLatch)
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "await error");
            Thread.currentThread().interrupt();
        }
    }

    public final void runNfcEseDetect() {
        // Blocks, as runBluetoothDetect does, until onNfcEseResult counts down.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TaskThreadPoolUtils.getInstance().execute(
                () -> startNfcEseDetect(countDownLatch)
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "await error");
            Thread.currentThread().interrupt();
        }
    }
}

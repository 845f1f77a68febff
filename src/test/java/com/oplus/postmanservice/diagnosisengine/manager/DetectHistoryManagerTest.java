/*
 * Every test creates a PcSession, whose sent list collects the JSON frames that reach the PC,
 * before it starts ProcessCmdService with a command string as adb would. Results arrive later than
 * the start call returns. collect and awaitFinish therefore poll that list every 50 ms until the
 * wanted items or the FINISH frame show up. Tests that need history register SystemStampDbProvider
 * and insert rows before sending. ConnectionHolder.session and the FieldStatus singleton are
 * static state shared across tests, so each test that touches them resets them afterwards.
 */
package com.oplus.postmanservice.diagnosisengine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.oplus.postmanservice.CommandHandler;
import com.oplus.postmanservice.ProcessCmdService;
import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.PcSession;
import com.oplus.postmanservice.diagnosisengine.tpdrawline.TouchscreenActivity;
import com.oplus.postmanservice.observer.FieldStatus;
import com.oplus.postmanservice.socket.data.RequestFrame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stampprovider.SystemStampDbProvider;
import vendorapps.EarphoneApp;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * History detection from the old command path: mobile_detect_history runs the module that
 * detect_item_config.xml names (over the stamp provider; switches through switch_item_config.xml;
 * the touchscreen check through its drawing screen), and its results reach the PC; mobile_detect
 * sends the history items of the item table (diagnosictypebase.db) there, and earphone items to the
 * earphone app; the finish frame follows the results on the session the PC's socket opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectHistoryManagerTest {

    @After
    public void tearDown() {
        // The static session outlives the test. Clearing it keeps one test's PcSession from being
        // used by the next.
        ConnectionHolder.session = null;
    }

    @Test
    public void installEventsComeBackAsMobileDetectResult() throws Exception {
        // Registers the provider under its authority, so the insert at 150 and the history
        // module's queries reach the same rows.
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("eventid", "020203");
        row.put("dayno", "20261216");
        row.put("timestamp", "1797465600000");
        row.put("otaversion", "V1");
        row.put("logmap", "{\"installerPackageName\":\"com.example.store\",\"packageLabel\":\"Notes\","
                + "\"versionName\":\"2.0\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), row);
        // With a single quoted id, detect waits for one item and returns the items keyed by
        // item_no.
        JSONObject item = detect("\"020203\"").get("020203");
        // The first data point of the first chart carries fields copied from the inserted log map.
        JSONObject point = item.getJSONArray("charts").getJSONObject(0)
                .getJSONArray("chart_data").getJSONObject(0);
        assertEquals("com.example.store", point.getString("installerPackageName"));
        // The error number is the item id with 01 appended: 020203 becomes 02020301.
        assertEquals("02020301", item.getJSONArray("errors").getJSONObject(0).getString("error_no"));
    }

    @Test
    public void thermalHistoryIsAnsweredByTheHeatModule() throws Exception {
        // no thermal stamps: the default result
        assertEquals("t3", detect("\"040201\"").get("040201").getJSONArray("errors").getJSONObject(0).getString("error_no"));
    }

    @Test
    public void thermalJobAdviceNamesTheJobProcess() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        Date now = new Date();
        // The pattern yyyy-MM-dd-HH gives the current hour. The same text goes into phoneHeatMap
        // and the heatTime field, so both point at one hour.
        String heatTime = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.ENGLISH).format(now);
        ContentValues row = new ContentValues();
        row.put("eventid", "040201");
        row.put("dayno", new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(now));
        row.put("timestamp", String.valueOf(now.getTime()));
        row.put("hour", "14");
        row.put("otaversion", "V1");
        // phoneHeatMap is one semicolon-separated key:value string inside the JSON. jobTimeRatio
        // 70 and jobProc are the parts the job advice is expected to use.
        row.put("logmap", "{\"phoneHeatMap\":\"maxBatTemp:452;maxPhoneTemp:468;phoneSignal:4;flashlightTimeRatio:0;"
                + "2GTimeRatio:0;3GTimeRatio:0;gpsTimeRatio:0;syncTimeRatio:0;jobTimeRatio:70;jobProc:com.example.sync;"
                + "wifiTimeRatio:12;heatTime:" + heatTime + "\",\"heatReason\":\"5\",\"heatTime\":\"" + heatTime + "\"}");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), row);
        JSONArray errors = detect("\"040201\"").get("040201").getJSONArray("errors");
        String job = null;
        // The job advice need not be the first error, so every error is scanned and the first
        // param of t04020110 is kept.
        for (int i = 0; i < errors.length(); i++) {
            if ("t04020110".equals(errors.getJSONObject(i).getString("error_no"))) {
                job = errors.getJSONObject(i).getJSONArray("params").getString(0);
            }
        }
        // On failure, the message shows every error that came back.
        assertEquals(errors.toString(), "com.example.sync", job);
    }

    @Test
    public void switchesAreCheckedFromTheSwitchRegistry() throws Exception {
        // Two ids in one command, so detect waits for two items.
        Map<String, JSONObject> items = detect("\"040301\",\"040305\"");
        assertEquals("t04030101", items.get("040301").getJSONArray("errors").getJSONObject(0).getString("error_no"));
        assertEquals("t8", items.get("040305").getJSONArray("errors").getJSONObject(0).getString("error_no"));
    }

    @Test
    public void touchscreenCheckFailsWhenTheUserLeavesTheDrawingScreen() throws Exception {
        // The activity starts after send returns. The loop polls the recorded starts up to 100
        // times, 50 ms apart, about 5 s in total.
        PcSession pc = send("\"090102\"");
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(TouchscreenActivity.class.getName(), started.getComponent().getClassName());
        // Pressing back on the set-up drawing screen leaves it without drawing, and the item then
        // reports diag_result 1.
        Robolectric.buildActivity(TouchscreenActivity.class, started).setup().get().onBackPressed();
        assertEquals("1", collect(pc, 1).get("090102").getString("diag_result"));
    }

    @Test
    public void mobileDetectSendsTheHistoryItemsOfTheItemTableToTheHistoryEngine() throws Exception {
        PcSession pc = new PcSession();
        command("{\"command\":\"mobile_detect\",\"detecting_num\":[\"000301\"]}");
        // answered by the unlock check, not as an unknown item (t2)
        JSONObject item = collect(pc, 1).get("000301");
        // optString gives an empty string when error_no is missing, which also passes.
        assertNotEquals("t2", item.getJSONArray("errors").getJSONObject(0).optString("error_no"));
    }

    @Test
    public void finishFrameFollowsTheResultsOnThePcSessionTheSocketOpened() throws Exception {
        PcSession pc = new PcSession();
        // The handler is built directly. messageReceived on pc.session plays the key exchange
        // frame that the PC's socket sends first.
        CommandHandler handler = new CommandHandler(RuntimeEnvironment.getApplication(), null);
        // the PC's first frame on the socket: its key exchange
        RequestFrame hello = new RequestFrame();
        // A new RSA key pair is generated on each run; only its public key, Base64 in PEM armour,
        // is sent.
        hello.setPayload(new JSONObject().put("command", "server_hello").put("data", "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair()
                .getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n").toString());
        handler.messageReceived(pc.session, hello);
        try {
            command("{\"command\":\"mobile_detect\",\"detecting_num\":[\"000301\"]}");
            collect(pc, 1);
            JSONObject finish = awaitFinish(pc);
            assertNotNull(pc.sent.toString(), finish);
            // indexOf compares positions in the sent list, so the finish frame must come after the
            // mobile_detect_result frame.
            assertTrue(pc.sent.indexOf(finish) > pc.sent.indexOf(pc.find("mobile_detect_result")));
        } finally {
            // Closing in finally ends the handler's session even when an assertion fails.
            handler.sessionClosed(pc.session);
        }
    }

    @Test
    public void finishFrameReachesThePcOutsideThePcState() throws Exception {
        PcSession pc = new PcSession();
        // Puts the shared FieldStatus singleton into the field state. The finally returns it to
        // STATUS_IDLE so later tests do not inherit it.
        FieldStatus.getInstance().setField(true);
        try {
            command("{\"command\":\"mobile_detect\",\"detecting_num\":[\"000301\"]}");
            collect(pc, 1);
            assertNotNull(pc.sent.toString(), awaitFinish(pc));
        } finally {
            FieldStatus.getInstance().setStatus(FieldStatus.STATUS_IDLE);
        }
    }

    @Test
    public void earphoneItemsRunInTheEarphoneAppOnceMobileInfoHasBoundIt() throws Exception {
        // Makes the earphone app present before mobile_info runs, so there is a device to report.
        EarphoneApp.install();
        PcSession pc = new PcSession();
        command("{\"command\":\"mobile_info\"}");
        // Runs work that mobile_info posted to the main looper before iot_info_result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("earphone", pc.find("iot_info_result").getJSONArray("iot_info_data")
                .getJSONObject(0).getString("device_type"));
        // device_type 4 sends item 190101 to the earphone app bound by mobile_info above.
        command("{\"command\":\"mobile_detect\",\"device_type\":\"4\",\"detecting_num\":[\"190101\"]}");
        assertEquals("0", collect(pc, 1).get("190101").getString("diag_result"));
    }

    /**
     * ids is a comma-joined list of quoted ids, so the number of parts is the number of items to
     * wait for: "040301","040305" gives 2.
     */
    private static Map<String, JSONObject> detect(String ids) throws Exception {
        return collect(send(ids), ids.split(",").length);
    }

    /** Sends mobile_detect_history for the ids through the old command path. */
    private static PcSession send(String ids) {
        PcSession pc = new PcSession();
        command("{\"command\":\"mobile_detect_history\",\"detecting_num\":[" + ids + "]}");
        return pc;
    }

    /** Starts ProcessCmdService with the command, as adb sends it. */
    private static void command(String dataJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessCmdService.class)
                .putExtra("dataJson", dataJson);
        // Passes start flags 0 and start id 1; the service reads the command from the dataJson
        // extra.
        Robolectric.buildService(ProcessCmdService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the finish frame that reaches the PC; null when none comes. */
    private static JSONObject awaitFinish(PcSession pc) throws Exception {
        JSONObject finish = null;
        // Up to 100 tries, 50 ms apart: about 5 s before returning null.
        for (int i = 0; i < 100 && finish == null; i++) {
            Thread.sleep(50);
            // Any frame with status FINISH counts, wherever it sits in the list.
            finish = pc.sent.stream().filter(sent -> "FINISH".equals(sent.optString("status"))).findFirst().orElse(null);
        }
        return finish;
    }

    /** Waits for the items of the results that reach the PC, by item_no. */
    private static Map<String, JSONObject> collect(PcSession pc, int wanted) throws Exception {
        Map<String, JSONObject> items = new HashMap<>();
        // Up to 200 tries, 50 ms apart, about 10 s. Each pass rescans every frame, and keying by
        // item_no keeps frames seen again from counting twice.
        for (int i = 0; i < 200 && items.size() < wanted; i++) {
            Thread.sleep(50);
            for (JSONObject sent : pc.sent) {
                JSONArray diagData = sent.optJSONArray("diag_data");
                // Frames without diag_data give null and add nothing.
                for (int j = 0; diagData != null && j < diagData.length(); j++) {
                    JSONObject item = diagData.getJSONObject(j);
                    items.put(item.getString("item_no"), item);
                }
            }
        }
        // On failure, the message lists every frame sent, to show what did arrive.
        assertEquals(pc.sent.toString(), wanted, items.size());
        return items;
    }
}

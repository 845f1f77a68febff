package com.oplus.postmanservice.detect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Xml;

import com.oplus.postmanservice.detect.dependency.DependencyQuery;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: reaches a background module or a repair task the way the engine does, by the class
 * that the registry assets (background_item_config.xml, repair_item_config.xml) name for an id.
 */
public final class EngineRegistry {

    private EngineRegistry() {
    }

    /** The attributes of each element of the given tag, in order. */
    private static List<HashMap<String, String>> entries(String asset, String tag) throws Exception {
        List<HashMap<String, String>> entries = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = context.getAssets().open(asset)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    HashMap<String, String> attrs = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    entries.add(attrs);
                }
            }
        }
        return entries;
    }

    /** The first entry whose attribute {@code key} lists the id. */
    private static HashMap<String, String> entry(List<HashMap<String, String>> entries, String key, String id) {
        for (HashMap<String, String> attrs : entries) {
            if (Arrays.asList(attrs.get(key).split(",")).contains(id)) {
                return attrs;
            }
        }
        throw new AssertionError(id + " is not in the registry");
    }

    /** Runs the module that the registry names for the first id on all the ids. */
    public static List<DiagnosisData> detect(String... ids) throws Exception {
        List<HashMap<String, String>> modules = entries("background_item_config.xml", "module");
        // As the engine does: every module's ids are registered before the modules prepare.
        for (HashMap<String, String> each : modules) {
            DependencyQuery.getInstance().registerItems(each.get("name"),
                    Arrays.asList(each.get("diagnosis_id").split(",")));
        }
        HashMap<String, String> module = entry(modules, "diagnosis_id", ids[0]);
        List<DiagnosisData> results = new ArrayList<>();
        IDetectCompleteListener<DiagnosisData> listener = results::addAll;
        BaseDetection<DiagnosisData> detection = (BaseDetection<DiagnosisData>) Class.forName(
                "com.oplus.postmanservice." + module.get("class_prefix") + "." + module.get("name") + "Detection")
                .getConstructor(IDetectCompleteListener.class).newInstance(listener);
        detection.onPrepare(Arrays.asList(ids));
        detection.run(Arrays.asList(ids));
        DependencyQuery.getInstance().clear();
        return results;
    }

    /** Runs the repair task that the registry names for the id on a new thread; its result. */
    public static String repair(String id, HashMap<String, String> params) throws Exception {
        HashMap<String, String> repair = entry(entries("repair_item_config.xml", "repair"), "id", id);
        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        IRepairListener listener = (name, r) -> {
            result.set(r);
            done.countDown();
        };
        RepairTask task = (RepairTask) Class.forName("com.oplus.postmanservice." + repair.get("module")
                        + ".repair." + repair.get("task_name"))
                .getConstructor(Context.class, String.class, HashMap.class, IRepairListener.class)
                .newInstance(RuntimeEnvironment.getApplication(), id, params, listener);
        new Thread(task::execute).start();
        long end = System.currentTimeMillis() + 10_000;
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no result of repair " + id, System.currentTimeMillis() < end);
        }
        assertNotNull(result.get());
        return result.get();
    }
}

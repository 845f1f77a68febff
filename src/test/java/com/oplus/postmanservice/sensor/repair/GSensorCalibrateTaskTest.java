/*
 * Tests the G-sensor calibration repair by building the task by reflection with a four-argument
 * constructor, running it, and reading the "name:result" strings its listener collects. The first
 * test checks which engineer-mode activity was started and with which index. It then feeds results
 * through the shared EngineerCallbackManager singleton: a result under another index is ignored,
 * the first matching result is reported, and a later one adds nothing. The second test makes
 * activity starts fail and expects the task to report FAILED straight away.
 */
package com.oplus.postmanservice.sensor.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.engineer.EngineerCallbackManager;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Repair 1004 (G-sensor calibration), made as the engine makes a task from repair_item_config.xml:
 * it opens the engineer-mode calibration, whose result comes back through EngineerCallbackManager.
 */
@RunWith(RobolectricTestRunner.class)
public class GSensorCalibrateTaskTest {

    /** Makes and runs the task for repair 1004, collecting "name:result" of each report. */
    private static void execute(Application app, List<String> results) throws Exception {
        IRepairListener listener = (name, result) -> results.add(name + ":" + result);
        // The class is looked up by name and given an empty parameter map. It must have a public
        // constructor taking exactly Context, String, HashMap and IRepairListener, or
        // getConstructor throws NoSuchMethodException.
        RepairTask task = (RepairTask) Class.forName("com.oplus.postmanservice.sensor.repair.GSensorCalibrateTask")
                .getConstructor(Context.class, String.class, HashMap.class, IRepairListener.class)
                .newInstance(app, "1004", new HashMap<String, String>(), listener);
        task.execute();
    }

    @Test
    public void calibrationResultOfEngineerModeIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        execute(app, results);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.engineermode.diagnostic.DiagnosticMainActivity",
                started.getComponent().getClassName());
        // The index extra 150111 is the key the task listens for when results come back below.
        assertEquals("150111", started.getStringExtra("index"));

        // A result under an index other than the one the activity was started with must not reach
        // the listener, so nothing is collected yet.
        EngineerCallbackManager.getInstance().dispatchResult("100401", "SUCCESS", "");
        assertEquals(0, results.size());
        // The engineer-mode text "CALIBRATE SUCCESS" is reported as plain SUCCESS. The FAIL
        // dispatched right after must not add a second entry, so the task reports only once.
        EngineerCallbackManager.getInstance().dispatchResult("150111", "CALIBRATE SUCCESS", "");
        EngineerCallbackManager.getInstance().dispatchResult("150111", "FAIL", "");
        assertEquals(List.of("1004:SUCCESS"), results);
    }

    @Test
    public void calibrationWithoutEngineerModeFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, as for the engineer-mode component here. The task must
        // turn that into a FAILED report.
        shadowOf(app).checkActivities(true);
        List<String> results = new ArrayList<>();
        execute(app, results);

        assertEquals(List.of("1004:FAILED"), results);
    }
}

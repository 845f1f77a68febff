/*
 * Checks the charge module's two background items. For battery capacity, a fake gauge is set on
 * the charger interface and the module's rating is checked against the power profile. For charge
 * errors, stamp events are written to the stamp provider and the charts the module builds from
 * them are read.
 */
package com.oplus.postmanservice.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.oplus.postmanservice.detect.BackgroundModules;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.wrapper.os.PowerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stampprovider.SystemStampDbProvider;
import vendor.oplus.hardware.charger.V1_0.ICharger;

/**
 * Background items 030103 (battery capacity, from the fuel gauge) and 030101 (charge errors, from
 * the stamp events through the fault tree) of the Charge module.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeDetectionTest {

    /**
     * Each call runs the module afresh for one item, so a gauge or property set before the call
     * decides that result.
     */
    private static DiagnosisData detect(String id) throws Exception {
        return BackgroundModules.run("com.oplus.postmanservice.charge.ChargeDetection", id);
    }

    @Test
    public void capacityIsRatedAgainstThePowerProfile() throws Exception {
        // The rated capacity comes from the power profile, so every gauge value below is a
        // fraction of it and the expected percentages do not depend on the device's figure.
        double rated = new PowerProfile(RuntimeEnvironment.getApplication()).getBatteryCapacity();
        assertTrue(rated > 0);

        // The three arguments appear to be the measured capacity, a support flag and extra gauge
        // text. 90% of rating gives result 0 with detail error t03010301 and parameter 90.0.
        ICharger.setGauge((int) Math.round(rated * 0.9), 1, "");
        DiagnosisData healthy = detect("030103");
        assertEquals("0", healthy.getDiagnosisResult());
        assertEquals("t03010301", healthy.getErrors().get(0).getErrorNo());
        assertEquals("90.0", healthy.getErrors().get(0).getParams().get(0));

        ICharger.setGauge((int) Math.round(rated * 0.5), 1, "");
        // 50% of rating gives the error t03010302.
        assertEquals("t03010302", detect("030103").getErrors().get(0).getErrorNo());

        ICharger.setGauge((int) Math.round(rated * 0.9), 0, "");
        // With the second argument 0 the item is reported unsupported (2), even at 90% capacity.
        assertEquals("2", detect("030103").getDiagnosisResult());

        // the listed project gets 6 points more, and a large voltage gap marks the battery abnormal
        SystemProperties.set("ro.product.prjversion", "23814");
        ICharger.setGauge((int) Math.round(rated * 0.5), 1, "");
        // 50% plus the 6 points for the listed project gives 56.0.
        assertEquals("56.0", detect("030103").getErrors().get(0).getParams().get(0));
        ICharger.setGauge((int) Math.round(rated * 0.9), 1,
                "battery_voltage_now=4400000\nbattery_voltage_min=4150000\n");
        DiagnosisData gap = detect("030103");
        assertEquals("1", gap.getDiagnosisResult());
        assertEquals("t03010303", gap.getErrors().get(0).getErrorNo());
    }

    @Test
    public void chargeErrorsAreChartedWithTheirReason() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        // The stamp is dated today, so it falls inside the period the module reads. flag_reason 1
        // is charted as its readable reason, and the time is shown without its brackets.
        BackgroundModules.stamp("030002", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), "V1",
                "{\"flag_reason\":\"1\",\"time\":\"[2026-12-17 10:00:00.000]\"}");

        DiagnosisData errors = detect("030101");
        assertEquals("1", errors.getDiagnosisResult());
        String chart = errors.getCharts().get(0).getChartData();
        assertTrue(chart, chart.contains("The charger voltage was too high"));
        assertTrue(chart, chart.contains("2026-12-17 10:00:00.000"));
    }

    @Test
    public void aChargeRecordWithoutLogMapLeavesTheOthersCharted() throws Exception {
        Robolectric.setupContentProvider(SystemStampDbProvider.class, SystemStampDbProvider.AUTHORITY);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // An empty record, which has no log map, sits beside a valid one. The valid record must
        // still reach chart 03010102 with its reason TEMP.
        BackgroundModules.stamp("030001", today, "V1", "");
        BackgroundModules.stamp("030001", today, "V1", "{\"Result\":\"0\",\"Reason\":\"TEMP\"}");

        DiagnosisData records = detect("030101");
        assertTrue(records.getCharts().stream().anyMatch(c -> "03010102".equals(c.getChartId())
                && c.getChartData().contains("TEMP")));
    }
}

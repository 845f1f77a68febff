/*
 * Runs item 090301 three times through BackgroundModules.run. The first run happens before any
 * panel service exists. The next two run after a registered IDisplayPanelFeature binder whose
 * answers follow the static sDeMuraState, which is set before each run.
 */
package com.oplus.postmanservice.display;

import static org.junit.Assert.assertEquals;

import com.oplus.postmanservice.detect.BackgroundModules;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

import vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature;

/**
 * Background item 090301 (de-mura) of the Display module, over a display panel service that this
 * test registers.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayDetectionTest {
    private static final String MODULE = "com.oplus.postmanservice.display.DisplayDetection";
    /**
     * Static so the anonymous stub reads the value current at call time rather than one captured
     * when it was made.
     */
    private static int sDeMuraState;

    @Test
    public void deMuraStateOfThePanel() throws Exception {
        // With no panel service registered, the item reports 2.
        assertEquals("2", BackgroundModules.run(MODULE, "090301").getDiagnosisResult());

        ShadowServiceManager.addBinderService("vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature/default",
                IDisplayPanelFeature.class, new IDisplayPanelFeature.Stub() {
                    @Override
                    public int getDisplayPanelFeatureValue(int featureId, int[] result) {
                        // 239: de-mura supported, 241: de-mura state
                        result[0] = featureId == 239 ? 1 : featureId == 241 ? sDeMuraState : 0;
                        return 0;
                    }

                    @Override
                    public int getDisplayPanelInfo(int featureId, List<String> info) {
                        // This serial comes back as the first param of the error, checked on 365.
                        info.add("SN0042");
                        return 0;
                    }
                });
        // State 1 makes the item pass with 0; state 0 on 360 makes it fail with 1, error t09030101
        // and repair list 0901.
        sDeMuraState = 1;
        assertEquals("0", BackgroundModules.run(MODULE, "090301").getDiagnosisResult());

        sDeMuraState = 0;
        DiagnosisData mura = BackgroundModules.run(MODULE, "090301");
        assertEquals("1", mura.getDiagnosisResult());
        assertEquals("t09030101", mura.getErrors().get(0).getErrorNo());
        assertEquals("0901", mura.getErrors().get(0).getRepairList());
        assertEquals("SN0042", mura.getErrors().get(0).getParams().get(0));
    }
}

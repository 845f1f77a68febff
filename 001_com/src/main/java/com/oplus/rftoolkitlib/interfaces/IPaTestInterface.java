package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.rftoolkitlib.PATestCase;
import com.oplus.rftoolkitlib.PATestResult;
import com.oplus.rftoolkitlib.TestReport;

import java.util.ArrayList;
import java.util.List;

/**
 * What PaTestInterFaceManager tells its caller: the bands the device supports, each finished case,
 * and the report of a round (TestReport.isLastRound marks the final one).
 */
public interface IPaTestInterface {
    void notifyBandCap(List<Band> bands);

    void notifyComboTestCase(ComboPATestCase comboCase, ArrayList<PATestResult> results);

    void notifyTestCase(PATestCase testCase, PATestResult result);

    void notifyComplete(TestReport report);
}

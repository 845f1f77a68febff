/*
 * Checks that each diagnosis item is reduced to a short fixed-width code and that the battery
 * extra belongs only to the report that measured it.
 */
package com.oplus.postmanservice.aftersaledetect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReduceInfoHelperTest {

    /**
     * Builds one item with its number and result, and adds a single error only when an error
     * number is given; null means no error list entry at all, while an empty string still adds
     * one.
     */
    private static DiagnosisData item(String itemNo, String result, String errorNo) {
        DiagnosisData data = new DiagnosisData();
        data.setItemNo(itemNo);
        data.setDiagnosisResult(result);
        if (errorNo != null) {
            ErrorData error = new ErrorData();
            error.setErrorNo(errorNo);
            data.addErrorData(error);
        }
        return data;
    }

    /** Item code from the asset IdMapping.xml (99 unmapped), result code, one-character detail. */
    @Test
    public void reducesEachItemToItsMappedCodeResultAndDetail() {
        String reduced = ReduceInfoHelper.getReduceInfo(Arrays.asList(
                item("000001", "0", null),
                item("000201", "1", "t00020107"),
                item("030102", "1", ""),
                item("999999", "3", "t99999901"),
                item("060204", "2", "t2")));
        // Each item gives four characters: two for the mapped item code, one for the result, one
        // for the detail. For example, 000001 with result 0 and no error gives 0100, and the
        // unmapped 999999 with result 3 gives 9933.
        assertEquals("0100" + "0217" + "0415" + "9933" + "0627", reduced);
    }

    /** A measured battery appends the project and gauge flag to its own report only. */
    @Test
    public void batteryExtraStaysWithTheReportThatMeasuredIt() {
        DiagnosisData battery = item("030103", "0", "t03010301");
        // The measured value 85.3 is set as the error's first parameter, which is where the
        // reduction reads the battery figure from.
        battery.getErrors().get(0).setParams(new String[]{"85.3"});
        String measured = ReduceInfoHelper.getReduceInfo(Arrays.asList(battery));
        // The report starts with item code 03 and the whole-number part 85 of the measurement; the
        // semicolon then opens the appended extra.
        assertTrue(measured, measured.startsWith("0385;"));

        // A later report without the battery item is exactly 0100, so the extra is not carried
        // over from the earlier call.
        assertEquals("0100", ReduceInfoHelper.getReduceInfo(Arrays.asList(item("000001", "0", null))));
    }
}

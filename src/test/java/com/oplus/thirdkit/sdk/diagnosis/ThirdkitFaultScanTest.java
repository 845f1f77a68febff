package com.oplus.thirdkit.sdk.diagnosis;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.detect.AppCompatibilityDetect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vendorapps.ThirdkitProvider;

/**
 * 020205 (app compatibility): the thirdkit SDK asks the kit's provider for its fault scan, and the
 * apps it found make the item abnormal with their names as the parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdkitFaultScanTest {

    @Test
    public void faultScanAppsMakeCompatibilityAbnormal() throws Exception {
        Robolectric.setupContentProvider(ThirdkitProvider.class, "com.oplus.thirdkit");
        assertEquals("0", EngineRegistry.detect("020205").get(0).getDiagnosisResult());

        ContentValues row = new ContentValues();
        row.put("pkg", "com.example.game");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.oplus.thirdkit/fault"), row);

        DiagnosisData compatibility = EngineRegistry.detect("020205").get(0);
        assertEquals("1", compatibility.getDiagnosisResult());
        assertEquals("t02020501", compatibility.getErrors().get(0).getErrorNo());
        assertEquals("com.example.game", compatibility.getErrors().get(0).getParams().get(0));
    }

    /** The adb state that 170701 reported on an earlier run is not carried into a later one. */
    @Test
    public void compatibilityNamesAdbOnlyWhileTheLastRunFoundItOpen() throws Exception {
        Robolectric.setupContentProvider(ThirdkitProvider.class, "com.oplus.thirdkit");
        ContentValues row = new ContentValues();
        row.put("pkg", "com.example.game");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.oplus.thirdkit/fault"), row);

        AppCompatibilityDetect.prepareAdbDebugStatus(List.of(adbResult("adb debug is open")));
        DiagnosisData first = new DiagnosisData();
        AppCompatibilityDetect.getInstance().detect(first);
        assertEquals("t02020502", first.getErrors().get(0).getErrorNo());

        AppCompatibilityDetect.prepareAdbDebugStatus(List.of(adbResult()));
        DiagnosisData later = new DiagnosisData();
        AppCompatibilityDetect.getInstance().detect(later);
        assertEquals("t02020501", later.getErrors().get(0).getErrorNo());
    }

    /** A 170701 result as the adb check writes it: one error entry with the given params. */
    private static DiagnosisData adbResult(String... params) {
        ErrorData error = new ErrorData();
        error.setParams(params);
        DiagnosisData data = new DiagnosisData();
        data.getErrors().add(error);
        return data;
    }
}

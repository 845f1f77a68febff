package com.oplus.postmanservice.detect;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: makes a background module as the engine does (by the class name that
 * background_item_config.xml gives and its (IDetectCompleteListener) constructor), runs it on one
 * diagnosis id and returns that id's result; stores stamp events in the stand-in stamp provider.
 */
public final class BackgroundModules {

    private BackgroundModules() {
    }

    public static DiagnosisData run(String moduleClass, String diagnosisId) throws Exception {
        List<DiagnosisData> results = new ArrayList<>();
        IDetectCompleteListener<DiagnosisData> listener = results::addAll;
        BaseDetection<?> module = (BaseDetection<?>) Class.forName(moduleClass)
                .getConstructor(IDetectCompleteListener.class).newInstance(listener);
        module.run(Collections.singletonList(diagnosisId));
        assertEquals(1, results.size());
        assertEquals(diagnosisId, results.get(0).getItemNo());
        return results.get(0);
    }

    public static void stamp(String eventId, String dayNo, String otaVersion, String logMap) {
        ContentValues row = new ContentValues();
        row.put("eventid", eventId);
        row.put("dayno", dayNo);
        row.put("otaversion", otaVersion);
        row.put("logmap", logMap);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://SystemStampDbProvider/systemstamp"), row);
    }
}
